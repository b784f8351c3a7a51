/*
 * Serves binary and character large object data from a single class, backed either by a server lob
 * reached through a PacketSession or by a local string or byte array. Each read checks a 1-based
 * range against the stored length. It then answers from the local copy, or sends a numbered
 * request with the lob id over the session and reads the reply while holding the session lock.
 * Stream getters wrap a full or partial read in an in-memory stream. Every write method, truncate
 * and free throw an SQLException with state IM001.
 */
package com.inet.jj.cli;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringBufferInputStream;
import java.io.StringReader;
import java.sql.Blob;
import java.sql.Clob;
import java.io.OutputStream;
import java.io.Writer;

/**
 * The client side implementation of binary and character large objects.
 */

class JJLob implements Blob, Clob
{
    /**
     * Server id of the lob, sent with every remote request and with the release in finalize; it
     * stays 0 for the local constructors.
     */
    private int lobId;

    /**
     * Null for a lob built from a local string or array; remote branches lock on it so that
     * request and reply are not interleaved with other traffic.
     */
    private PacketSession session;

    /**
     * Characters for a string, bytes for an array, or the value the server reported; it is fixed
     * at construction and used by every range check and full read.
     */
    private long length;

    /**
     * Package-visible so LobUtil can tell a lob built from a string apart from a binary one.
     */
    String text;

    private byte[] bytes;

    /**
     * A server-side lob: id then length are read from the reply in that order. The other
     * constructors wrap local values and have no session.
     */
    JJLob( PacketSession session ) throws java.sql.SQLException
    {
        this.session = session;
        lobId = session.readInt();
        length = session.readLong();
    }

    JJLob( String text )
    {
        this.text = text;
        length = text.length();
    }

    JJLob( byte[] bytes )
    {
        this.bytes = bytes;
        length = bytes.length;
    }

    protected void finalize() throws Throwable
    {
        // Tells the server to release the lob identified by lobId.
        synchronized( session )
        {
            // Request 1004 carries only the lob id; sendWithRetry pushes it out before the lock is
            // released.
            session.execute( lobId, 1004 );
            session.sendWithRetry();
        }
    }

    /**
     * {@inheritDoc}
     */
    public InputStream getAsciiStream() throws java.sql.SQLException
    {
        // Reads the whole content as one string first; StringBufferInputStream keeps only the low
        // eight bits of each character.
        return new StringBufferInputStream( getSubString( 1, (int)length ) );
    }

    /**
     * {@inheritDoc}
     */
    public InputStream getBinaryStream() throws java.sql.SQLException
    {
        // The whole content is read into memory before the stream is built, so nothing is fetched
        // later while reading.
        return new ByteArrayInputStream( getBytes( 1, (int)length ) );
    }

    /**
     * {@inheritDoc}
     */
    public byte[] getBytes( long pos, int count ) throws java.sql.SQLException
    {
        // An empty lob yields an empty array before the range check, as in getSubString.
        if( length == 0 )
        {
            return new byte[0];
        }
        // pos is 1-based and the range must end within the lob: length 10, pos 3 allows count up
        // to 8, since 3 + 8 = 11 = length + 1.
        if( pos < 1 || pos > length || pos + count > length + 1 )
        {
            throw new ArrayIndexOutOfBoundsException( "getBytes(" + pos + ", " + count + ")" );
        }
        if( bytes == null )
        {
            byte[] fetched;
            synchronized( session )
            {
                // Request 1000 writes the 1-based pos as a long and the count as an int; the reply
                // is a single byte array read before the lock is released.
                session.execute( lobId, 1000 );
                session.writeLong( pos );
                session.writeInt( count );
                session.sendWithRetry();
                fetched = session.readBytes();
            }
            if( pos == 0 && count == length )
            {
                this.bytes = fetched;
            }
            return fetched;
        }
        // Converted to a 0-based index for the local array.
        pos--;
        if( pos == 0 && count == length )
        {
            // Requesting the whole content returns the cached array itself, not a copy.
            return bytes;
        }
        // A slice is copied out: length 10, pos 3 and count 4 become index 2 after the decrement,
        // so bytes[2] to bytes[5] are returned.
        byte[] clipped = new byte[count];
        System.arraycopy( bytes, (int)pos, clipped, 0, count );
        return clipped;
    }

    /**
     * {@inheritDoc}
     */
    public Reader getCharacterStream() throws java.sql.SQLException
    {
        return new StringReader( getSubString( 1, (int)length ) );
    }

    /**
     * {@inheritDoc}
     */
    public String getSubString( long pos, int count ) throws java.sql.SQLException
    {
        // An empty lob yields an empty string before the range check.
        if( length == 0 )
        {
            return "";
        }
        // Same 1-based bounds as getBytes, so for length 5, pos 5 and count 1 passes while count 2
        // throws.
        if( pos < 1 || pos > length || pos + count > length + 1 )
        {
            throw new ArrayIndexOutOfBoundsException( "getSubString(" + pos + ", " + count + ")" );
        }
        if( text == null )
        {
            String fetched;
            synchronized( session )
            {
                // Request 1001 mirrors the byte request but reads a string reply.
                session.execute( lobId, 1001 );
                session.writeLong( pos );
                session.writeInt( count );
                session.sendWithRetry();
                fetched = session.readString();
            }
            if( pos == 0 && count == length )
            {
                this.text = fetched;
            }
            return fetched;
        }
        // Local path converts to 0-based: "abcdef" with pos 2 and count 3 gives substring(1, 4),
        // which is "bcd".
        return text.substring( (int)pos - 1, (int)pos - 1 + count );
    }

    /**
     * {@inheritDoc}
     */
    public long length() throws java.sql.SQLException
    {
        // Reports the stored value without asking the server.
        return length;
    }

    /**
     * {@inheritDoc}
     */
    public long position( String pattern, long start ) throws java.sql.SQLException
    {
        // start is 1-based and must lie within the lob.
        if( start < 1 || start > length )
        {
            // State 22003 marks the bad start; an empty lob always ends here, since no start
            // satisfies 1 <= start <= 0.
            throw new java.sql.SQLException( "[JJDriver] Search position out of range.", "22003" );
        }
        if( text == null )
        {
            synchronized( session )
            {
                // Request 1002 writes the pattern before the start, and the server replies with a
                // long position.
                session.execute( lobId, 1002 );
                session.writeString( pattern );
                session.writeLong( start );
                session.sendWithRetry();
                return session.readLong();
            }
        }
        // An absent pattern gives -1, as in the byte search. Example: "abcabc", pattern "ca",
        // start 1 gives index 2, result 3.
        int index = text.indexOf( pattern, (int)start - 1 );
        return index == -1 ? -1 : index + 1;
    }

    /**
     * {@inheritDoc}
     */
    public long position( Blob pattern, long start ) throws java.sql.SQLException
    {
        // The pattern lob is read in full first and then searched as bytes, so a server pattern
        // costs one extra round trip.
        return position( pattern.getBytes( 1, (int)pattern.length() ), start );
    }

    /**
     * {@inheritDoc}
     */
    public long position( Clob pattern, long start ) throws java.sql.SQLException
    {
        // Like the Blob form, the pattern clob is read whole and searched as a string.
        return position( pattern.getSubString( 1, (int)pattern.length() ), start );
    }

    /**
     * {@inheritDoc}
     */
    public long position( byte[] pattern, long start ) throws java.sql.SQLException
    {
        if( start < 1 || start > length )
        {
            throw new java.sql.SQLException( "[JJDriver] Search position out of range.", "22003" );
        }
        if( bytes == null )
        {
            synchronized( session )
            {
                // Request 1003 is the binary counterpart of 1002, sending the pattern bytes and
                // then the start.
                session.execute( lobId, 1003 );
                session.writeBytes( pattern );
                session.writeLong( start );
                session.sendWithRetry();
                return session.readLong();
            }
        }
        else
        {
            // pindex counts the pattern bytes matched so far and indexes the next byte to compare.
            int pindex = 0;
            for( long i = start - 1; i < length; i++ )
            {
                if( pattern[pindex] == bytes[(int)i] )
                {
                    pindex++;
                    if( pindex >= pattern.length )
                    {
                        // i is the 0-based index of the last matched byte: a 2-byte pattern
                        // matching at indices 3 and 4 gives 4 + 2 - 2 = 4, the 1-based start.
                        return i + 2 - pattern.length;
                    }
                }
                else
                {
                    // the search goes on one byte after the start of the failed partial match
                    i -= pindex;
                    pindex = 0;
                }
            }
        }
        // Reached when the local scan runs to the end of the lob without a full match.
        return -1;
    }

    /**
     * {@inheritDoc}
     */
    public int setString( long pos, String str ) throws java.sql.SQLException
    {
        throw new java.sql.SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    /**
     * {@inheritDoc}
     */
    public int setString( long pos, String str, int offset, int len ) throws java.sql.SQLException
    {
        throw new java.sql.SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    /**
     * {@inheritDoc}
     */
    public OutputStream setAsciiStream( long pos ) throws java.sql.SQLException
    {
        throw new java.sql.SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    /**
     * {@inheritDoc}
     */
    public Writer setCharacterStream( long pos ) throws java.sql.SQLException
    {
        throw new java.sql.SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    /**
     * {@inheritDoc}
     */
    public void truncate( long len ) throws java.sql.SQLException
    {
        throw new java.sql.SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    /**
     * {@inheritDoc}
     */
    public void free() throws java.sql.SQLException
    {
        throw new java.sql.SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    /**
     * {@inheritDoc}
     */
    public Reader getCharacterStream( long pos, long length ) throws java.sql.SQLException
    {
        // Unlike the no-argument form, the range comes from the caller and is checked by
        // getSubString after the long length is narrowed to int.
        return new StringReader( getSubString( pos, (int)length ) );
    }

    /**
     * {@inheritDoc}
     */
    public int setBytes( long pos, byte[] bytes ) throws java.sql.SQLException
    {
        throw new java.sql.SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    /**
     * {@inheritDoc}
     */
    public int setBytes( long pos, byte[] bytes, int offset, int len ) throws java.sql.SQLException
    {
        throw new java.sql.SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    /**
     * {@inheritDoc}
     */
    public OutputStream setBinaryStream( long pos ) throws java.sql.SQLException
    {
        throw new java.sql.SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    /**
     * {@inheritDoc}
     */
    public InputStream getBinaryStream( long pos, long length ) throws java.sql.SQLException
    {
        // The range is checked by getBytes, and only the requested slice is placed in the stream.
        return new ByteArrayInputStream( getBytes( pos, (int)length ) );
    }
}
