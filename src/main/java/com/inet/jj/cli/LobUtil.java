package com.inet.jj.cli;

import java.sql.Blob;
import java.sql.Clob;

/**
 * Methods to wrap client side read lobs and to create lobs.
 */

class LobUtil
{

    /**
     * Wraps a local value; the lob has no server id or session.
     */
    static Blob createBlob( byte[] value )
    {
        return new JJLob( value );
    }

    static Clob createClob( String value )
    {
        return new JJLob( value );
    }

    /**
     * Returns the lob type of the value.
     * 
     * @param value the value
     * @return the lob type, 0 if the value is no lob
     * @throws java.sql.SQLException on failure
     */
    static int getType( Object value ) throws java.sql.SQLException
    {
        if( value instanceof Blob && !( value instanceof JJLob && ( (JJLob)value ).text != null ) )
        {
            // Blob is tested first, so a server JJLob, which implements both interfaces, reports
            // 24. A JJLob made from a string is a character lob and reports 25.
            return 24;
        }
        if( value instanceof Clob )
        {
            return 25;
        }
        return 0;
    }

    /**
     * Returns the content of the lob as a String.
     * 
     * @param value a lob object
     * @return the content of the lob
     * @throws java.sql.SQLException on failure
     */
    static String asString( Object value ) throws java.sql.SQLException
    {
        if( value instanceof JJLob )
        {
            JJLob lob = (JJLob)value;
            return lob.getSubString( 1, (int)lob.length() );
        }
        // Any value other than JJLob is converted with toString.
        return value.toString();
    }

    /**
     * Writes a blob.
     * 
     * @param stream the PacketSession as output
     * @param value the lob value
     * @throws java.sql.SQLException on failure
     */
    static void writeBlob( PacketSession stream, Object value ) throws java.sql.SQLException
    {
        // value must be a Blob, or the cast throws ClassCastException. The whole content is read
        // in one call.
        Blob blob = (Blob)value;
        stream.writeBytes( blob.getBytes( 1, (int)blob.length() ) );
    }

    /**
     * Writes a clob.
     * 
     * @param stream the PacketSession as output
     * @param value the lob value
     * @throws java.sql.SQLException on failure
     */
    static void writeClob( PacketSession stream, Object value ) throws java.sql.SQLException
    {
        Clob clob = (Clob)value;
        stream.writeString( clob.getSubString( 1, (int)clob.length() ) );
    }

}
