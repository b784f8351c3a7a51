/*
 * Wraps another Throwable inside a java.sql.SQLException and keeps it in a private field instead
 * of using the standard cause chain. Its printStackTrace overrides print this exception's one-line
 * text and then the wrapped throwable's stack trace. Without a wrapped cause they print the normal
 * trace.
 */
package com.inet.jj.cli;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * An SQLException that does not hide its underlying causes.
 */

public class SQLException extends java.sql.SQLException
{
    private Throwable cause;

    SQLException( Throwable cause, String sqlState )
    {
        // Calls toString on the cause, so this constructor needs a non-null cause.
        super( cause.toString(), sqlState );
        this.cause = cause;
    }

    SQLException( Throwable cause, String message, String sqlState )
    {
        super( message, sqlState );
        this.cause = cause;
    }

    Throwable getWrappedCause()
    {
        return cause;
    }

    /**
     * {@inheritDoc}
     */
    public void printStackTrace()
    {
        printStackTrace( System.err );
    }

    /**
     * {@inheritDoc}
     */
    public void printStackTrace( PrintStream stream )
    {
        if( cause == null )
        {
            super.printStackTrace( stream );
        }
        else
        {
            // Locking the stream keeps the header and the cause's trace together against other
            // threads that lock the same stream.
            synchronized( stream )
            {
                stream.println( this );
                cause.printStackTrace( stream );
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public void printStackTrace( PrintWriter writer )
    {
        if( cause == null )
        {
            super.printStackTrace( writer );
        }
        else
        {
            synchronized( writer )
            {
                writer.println( this );
                cause.printStackTrace( writer );
            }
        }
    }
}
