package com.inet.jj.cli;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;

/**
 * Read and write network packets.
 * 
 * Each packet starts with a two byte size. The highest bit of the size is set for the following blocks of a request
 * that does not fit into one packet.
 */
class PacketSession implements Runnable {

    /**
     * The underlying streams.
     */
    private Socket socket;

    private InputStream input;

    private OutputStream output;

    private final byte[] readBuffer = new byte[BUFFER_SIZE];

    private final byte[] writeBuffer = new byte[BUFFER_SIZE];

    private int readPos;

    private int writePos;

    /**
     * The size of the current packet that is stored in the write buffer to be send or sendet already. New written data
     * shall not overwrite them. If this is 0 then a new package will be send.
     */
    private int pendingSize;

    private final static int BUFFER_SIZE = 4096;

    private int readEnd;

    private int soTimeout;

    int xorKey;

    private final JJConnection connection;

    private final HttpStreamConnection http;

    /**
     * If this is true then this connection can not be used any more.
     */
    private boolean closed;

    /**
     * The first written packet must have set the flag that this is fist packet.
     */
    private boolean firstPacket;

    /**
     * Thread to ping server will be set for client connections only.
     */
    private Thread pingThread;

    /**
     * Idle time in ms after which a session will be pinged or removed.
     */
    private static final int IDLE_TIMEOUT = 5 * 60 * 1000;

    /**
     * If this is true the ping thread will not work. this happens while the connection is reading a packet.
     */
    private boolean reading;

    /**
     * Last time the connection was used.
     */
    private long lastUsed;

    /**
     * Set if next packet must have the flag of Keep alive.
     */
    private boolean keepAlivePending;

    private static final int NULL_LENGTH = -1;

    private final ArrayList callbacks = new ArrayList();

    /**
     * The current statement id if it not have a cursor opened.
     */
    private int statementId;

    /**
     * Set if a server statement is on the server create.
     */
    private boolean cursorOpen;

    /**
     * Create a new packet session.
     * 
     * @param connection
     * @param streamObject
     * @throws IOException
     */
    private PacketSession( JJConnection connection, Object streamObject ) throws IOException {
        this.connection = connection;
        if( streamObject instanceof Socket ) {
            socket = (Socket)streamObject;
            input = socket.getInputStream();
            output = socket.getOutputStream();
            soTimeout = socket.getSoTimeout();
            // no HTTP
            http = null;
        } else {
            // HTTP
            http = (HttpStreamConnection)streamObject;
        }
        connection.openStreams.addElement( this );
    }

    /**
     * Create a new session with the same properties like the other session.
     * 
     * @param oldSession the old session with all informations
     * @throws IOException if connect failed
     */
    PacketSession( PacketSession oldSession ) throws IOException {
        this( oldSession.connection, copyTarget( oldSession ) );
        this.xorKey = oldSession.xorKey;
    }

    PacketSession( Object streamObject, JJConnection connection ) throws IOException {
        this( connection, streamObject );
        // create ping thread
        keepAlivePending = true;
        pingThread = new Thread( this, "Konnekter Ping" );
        pingThread.setPriority( Thread.NORM_PRIORITY );
        pingThread.setDaemon( true );
        pingThread.start();
    }

    /**
     * Add a call back to the pending calls. The callbacks will executed in the order they are pushed.
     * 
     * @param callback the callback to add
     */
    void addCallback( ReplyCallback callback ) {
        callbacks.add( callback );
    }

    /**
     * Close the streams without checking that all data was send.
     */
    void close() {
        closed = true;
        if( http != null ) {
            http.disconnect();
        } else {
            try {
                if( socket != null ) {
                    socket.close();
                }
            } catch( Throwable t ) {
                // ignore
            }
        }
        input = null;
        output = null;
        try {
            if( pingThread != null ) {
                pingThread.interrupt();
            }
        } catch( Throwable th ) {
            // ignore
        }
    }

    /**
     * Copy the Socket or HTTP connection object.
     * 
     * @param oldSession the session to copy the connection
     * @return the new connection object, must be cast to Socket or HTTP
     * @throws IOException
     */
    private final static Object copyTarget( PacketSession oldSession ) throws IOException {
        if( oldSession.socket != null ) {
            return new Socket( oldSession.socket.getInetAddress(), oldSession.socket.getPort() );
        }
        return new HttpStreamConnection( oldSession.http );
    }

    /**
     * Write the request header for the given statement with a timeout of 60 seconds.
     * 
     * @param statementId
     * @param flags
     * @throws java.sql.SQLException
     */
    void execute( int statementId, int flags ) throws java.sql.SQLException {
        sendRequest( statementId, flags, 60000 );
    }

    /**
     * Write the request header for the given statement.
     * 
     * @param statementId the cursor id (the rs was created) or the cursor creator
     * @param flags the flags like fetch extends or end the rs
     * @param timeout the timeout in ms
     * @throws java.sql.SQLException
     */
    void sendRequest( int statementId, int flags, int timeout ) throws java.sql.SQLException {
        if( connection.closed ) {
            throw new java.sql.SQLException( "[JJDriver] Connection to server was closed.", "08S01" );
        }
        setTimeout( timeout );
        firstPacket = true;
        // if we have a data packet available use it otherwise start a new packet and write sessionId
        if( pendingSize == 0 ) {
            writePos = 2; // 2 bytes for flag and size
            writeInt( connection.sessionId );
        } else {
            writePos = pendingSize;
        }
        if( cursorOpen && this.statementId != statementId ) {
            // the cursor must be closed and a new one will be created
            writeShort( 0x7fff );
            cursorOpen = false;
        }
        // set statement create the new cursor / resultSet
        this.statementId = statementId;
        if( !cursorOpen ) {
            writeInt( statementId );
        } else {
            cursorOpen = false;
        }
        writeShort( (short)flags );
    }

    /**
     * Write the request to send a new statement to the sever.
     * 
     * @param statementId
     * @param flags
     * @throws java.sql.SQLException
     */
    void sendStatement( int statementId, int flags ) throws java.sql.SQLException {
    	this.statementId = statementId;
    	writeShort( (short)flags );
    }

    /**
     * Check if this session is closed. These session can not be used any more.
     * 
     * @return true if session was closed
     */
    boolean isClosed() {
        return closed;
    }

    /**
     * Check if old data need to be send so that the session can be used with changing objects. E. g. if a statement
     * is sending the session need to send a old ResultSet request before use this stream because the server use
     * always the last selected stream.
     * 
     * @return true if data are pending in the write stream
     */
    boolean hasPendingData() {
        return pendingSize > 0;
    }

    /**
     * Used to ping the server that the connection is alive.
     */
    private final synchronized void ping() {
        try {
            if( !closed && !connection.closed ) {
                sendRequest( -1, -1, 1000 + connection.connectMillis );
                sendWithRetry();
            }
        } catch( java.sql.SQLException e ) {
            // ignore
        }
    }

    BigDecimal readBigDecimal() throws java.sql.SQLException {
        int scale = readInt();
        return new BigDecimal( new BigInteger( readBytes() ), scale );
    }

    boolean readBoolean() throws java.sql.SQLException {
        return readByte() == 1;
    }

    byte readByte() throws java.sql.SQLException {
        if( readEnd < readPos + 1 ) {
            readPacket( false );
        }
        return readBuffer[readPos++];
    }

    /**
     * Create the exception for a length value in a received packet that can not be valid and close the connection
     * because the stream can not be read any further.
     * 
     * @param length the received length
     * @return the exception to throw
     */
    private java.sql.SQLException invalidLength( int length ) {
        java.sql.SQLException e = new java.sql.SQLException( "[JJDriver] Invalid length " + length + " in packet from server. (ID: " + connection.sessionId + ")", "08S01" );
        connection.closeInternal( e );
        return e;
    }

    byte[] readBytes() throws java.sql.SQLException {
        int length = readInt();
        if( length == NULL_LENGTH ) {
            return null;
        }
        if( length < 0 ) {
            throw invalidLength( length );
        }
        ByteArrayOutputStream byteValue = new ByteArrayOutputStream( Math.min( length, BUFFER_SIZE ) );
        int offset = 0;
        while( offset < length ) {
            int readLen = readEnd - readPos;
            if( readLen <= 0 ) {
                readPacket( false );
                continue;
            }
            if( readLen > length - offset ) {
                readLen = length - offset;
            }
            byteValue.write( readBuffer, readPos, readLen );
            offset += readLen;
            readPos += readLen;
        }
        return byteValue.toByteArray();
    }

    double readDouble() throws java.sql.SQLException {
        return Double.longBitsToDouble( readLong() );
    }

    float readFloat() throws java.sql.SQLException {
        return Float.intBitsToFloat( readInt() );
    }

    int readInt() throws java.sql.SQLException {
        if( readEnd < readPos + 4 ) {
            readPacket( false );
        }
        return ( readBuffer[readPos++] & 0xff ) + ( ( readBuffer[readPos++] & 0xff ) << 8 ) + ( ( readBuffer[readPos++] & 0xff ) << 16 ) + ( ( readBuffer[readPos++] ) << 24 );
    }

    int[] readIntArray() throws java.sql.SQLException {
        int length = readInt();
        if( length == NULL_LENGTH ) {
            return null;
        }
        if( length < 0 ) {
            throw invalidLength( length );
        }
        int[] intValue = new int[Math.min( length, BUFFER_SIZE )];
        for( int i = 0; i < length; i++ ) {
            if( i == intValue.length ) {
                int[] grown = new int[(int)Math.min( (long)length, 2L * i )];
                System.arraycopy( intValue, 0, grown, 0, i );
                intValue = grown;
            }
            intValue[i] = readInt();
        }
        return intValue;
    }

    long readLong() throws java.sql.SQLException {
        if( readEnd < readPos + 8 ) {
            readPacket( false );
        }
        return ( readBuffer[readPos++] & 0xffL ) + ( ( readBuffer[readPos++] & 0xffL ) << 8 ) + ( ( readBuffer[readPos++] & 0xffL ) << 16 ) + ( ( readBuffer[readPos++] & 0xffL ) << 24 ) + ( ( readBuffer[readPos++] & 0xffL ) << 32 ) + ( ( readBuffer[readPos++] & 0xffL ) << 40 ) + ( ( readBuffer[readPos++] & 0xffL ) << 48 ) + ( ( (long)readBuffer[readPos++] ) << 56 );
    }

    /**
     * Reads a data block. The first two bytes contain the size of the block.
     * 
     * @param retry true if a failed read may be answered with a reconnect and a resend
     * @throws java.sql.SQLException
     */
    private void readPacket( boolean retry ) throws java.sql.SQLException {
        try {
            reading = true;
            int offset = 0;
            // read first the packet header and than the packet data.
            int len = 0;
            readPos = 0;
            while( offset != 2 ) {
                len = input.read( readBuffer, offset, 2 - offset );
                if( len == -1 ) {
                    throw new IOException( "[JJDriver] Connection closed by server on reading packet header. (read:" + offset + ", ID: " + connection.sessionId + ")" );
                }
                offset += len;
            }
            readEnd = 2;
            // first packet should have the first bit cleared, the following packets need to have the first bit set.
            readEnd = ( readShort() & 0x7fff ) - 2; // remove the size bytes from size
            offset = 0;
            readPos = 0;
            while( offset != readEnd ) {
                len = input.read( readBuffer, offset, readEnd - offset );
                if( len == -1 ) {
                    throw new IOException( "[JJDriver] Connection closed by server on reading data. (read:" + offset + ", size:" + readEnd + ", ID: " + connection.sessionId + ")" );
                }
                offset += len;
            }
            // check if we have an error or stack trace
            if( readBuffer[readPos++] == 1 ) {
                String message = readString();
                if( message != null && message.length() > 0 && message.charAt( 0 ) != '[' ) {
                    message = "[JJServer] " + message;
                }
                String state = readString();
                java.sql.SQLException e = new java.sql.SQLException( message, state );
                // we have to close the connection in this case (if the server has closed or it is gone ...)
                if( "08S01".equals( state ) ) {
                    connection.closeInternal( e );
                }
                throw e;
            }
        } catch( java.sql.SQLException e ) {
            throw e;
        } catch( InterruptedIOException e ) {
            throw JJDriver.toSqlException( e, "S1T00" );
        } catch( IOException e ) {
            if( !connection.closed ) {
                connection.log( e.toString() );
                if( retry ) {
                    if( reconnect() ) {
                        // resend statement
                        throw JJDriver.toSqlException( e, "" );
                    }
                }
                connection.closeInternal( e );
            }
            throw JJDriver.toSqlException( e, "08S01" );
        } catch( Throwable t ) {
            connection.closeInternal( t );
            throw JJDriver.toSqlException( t, "08S01" );
        } finally {
            reading = false;
        }
    }

    JJResultSet readResultSet( JJStatement jjstatement ) throws java.sql.SQLException {
        int id = readInt();
        if( id != NULL_LENGTH ) {
            int metaDataId = readInt();
            int count = readInt();
            if( count < 0 ) {
                throw invalidLength( count );
            }
            ArrayList columnLabels = new ArrayList( Math.min( count, BUFFER_SIZE ) );
            ArrayList columnNames = new ArrayList( Math.min( count, BUFFER_SIZE ) );
            ArrayList columnTypes = new ArrayList( Math.min( count, BUFFER_SIZE ) );
            for( int i = 0; i < count; i++ ) {
                columnLabels.add( readString() );
                columnNames.add( readString() );
                columnTypes.add( Integer.valueOf( readInt() ) );
            }
            String[] columnLabel = (String[])columnLabels.toArray( new String[count] );
            String[] columnName = (String[])columnNames.toArray( new String[count] );
            int[] columnType = new int[count];
            for( int i = 0; i < count; i++ ) {
                columnType[i] = ( (Integer)columnTypes.get( i ) ).intValue();
            }
            return new JJResultSet( id, jjstatement, this, metaDataId, columnLabel, columnName, columnType );
        }
        return null;
    }

    int readShort() throws java.sql.SQLException {
        if( readEnd < readPos + 2 ) {
            readPacket( false );
        }
        return (short)( ( readBuffer[readPos++] & 0xff ) + ( ( readBuffer[readPos++] ) << 8 ) );
    }

    String readString() throws java.sql.SQLException {
        int length = readInt();
        if( length == NULL_LENGTH ) {
            return null;
        }
        if( length < 0 ) {
            throw invalidLength( length );
        }
        StringBuffer ch = new StringBuffer( Math.min( length, BUFFER_SIZE ) );
        for( int i = 0; i < length; i++ ) {
            if( readEnd < readPos + 2 ) {
                readPacket( false );
            }
            ch.append( (char)( ( ( readBuffer[readPos++] & 0xff ) + ( ( readBuffer[readPos++] ) << 8 ) ) ^ xorKey ) );
        }
        return ch.toString();
    }

    private boolean reconnect() {
        if( socket != null ) {
            try {
                connection.log( "Socket is reconnecting for Session:" + connection.sessionId );
                Thread.yield();
                socket.close();
                socket = new Socket( socket.getInetAddress(), socket.getPort() );
                input = socket.getInputStream();
                output = socket.getOutputStream();
                Thread.yield();
                connection.log( "Socket was reconnect for Session:" + connection.sessionId );
                return true;
            } catch( Exception e ) {
                connection.log( "Socket reconnect failed for Session:" + connection.sessionId );
                JJDriver.toSqlException( e, null );
                // ignore thie exception
            }
        }
        return false;
    }

    /**
     * Ping server if the connection is idle to prevent that the connection get lost.
     */
    public void run() {
        while( !connection.closed ) {
            try {
                synchronized( connection.idleStreams ) {
                    connection.idleStreams.wait( 150000 ); // waits max. two and a half minutes
                }
                connection.addIdleStream();
                // remove heavy idle connections (if created more than one)
                long now = System.currentTimeMillis();
                for( int i = 0; connection.idleStreams.size() > 1; ) {
                    synchronized( connection.idleStreams ) {
                        if( i < connection.idleStreams.size() ) {
                            PacketSession ps = (PacketSession)connection.idleStreams.elementAt( i );
                            if( ps.pingThread == null && !ps.reading && now - ps.lastUsed > IDLE_TIMEOUT ) {
                                ps.finish();
                                connection.idleStreams.remove( ps );
                                connection.openStreams.remove( ps );
                            } else {
                                i++;
                            }
                        } else {
                            break;
                        }
                    }
                }
                if( http != null ) {
                    // check if connection is idle
                    boolean startPing = true;
                    for( int i = 0; i < connection.openStreams.size(); i++ ) {
                        PacketSession ps = (PacketSession)connection.openStreams.elementAt( i );
                        if( !ps.reading && now - ps.lastUsed < IDLE_TIMEOUT ) {
                            startPing = false;
                            break;
                        }
                    }
                    if( startPing ) {
                        ping();
                    }
                } else {
                    // ping all pending sessions
                    for( int i = 0; i < connection.openStreams.size(); i++ ) {
                        PacketSession ps = (PacketSession)connection.openStreams.elementAt( i );
                        if( !ps.reading && now - ps.lastUsed > IDLE_TIMEOUT ) {
                            ps.ping();
                        }
                    }
                }
            } catch( Exception e ) {
                // ignore
            }
        }
    }

    /**
     * Send the pending data to the server and read the reply. If the socket could be reconnected after an IO
     * Exception the data will be sent a second time.
     * 
     * @throws java.sql.SQLException
     */
    void sendWithRetry() throws java.sql.SQLException {
        lastUsed = System.currentTimeMillis();
        int bSize = writePos; // reset the write pos for resend
        boolean bFirstPacket = firstPacket;
        for( int tryCount = 0; tryCount < 2; tryCount++ ) {
            try {
                connection.adjustUse( true );
                sendPacket();
                // read the reply from server
                if( http != null ) {
                    try {
                        Thread.yield();
                        input = http.getInputStream( connection.sessionId );
                    } catch( Throwable th ) {
                        connection.closeInternal( th );
                        throw JJDriver.toSqlException( th, "08S01" );
                    }
                }
                readPacket( tryCount == 0 );
                break;
            } catch( java.sql.SQLException se ) {
                if( tryCount == 0 && "".equals( se.getSQLState() ) ) {
                    // retry
                    writePos = bSize;
                    firstPacket = bFirstPacket;
                    continue;
                }
                callbacks.clear();
                if( ( se instanceof SQLException && ( (SQLException)se ).getWrappedCause() instanceof InterruptedIOException ) ) {
                    StringBuffer sb = new StringBuffer();
                    sb.append( se.getMessage() ).append( '\n' );
                    for( int i = 0; i < bSize; i++ ) {
                        sb.append( Integer.toHexString( writeBuffer[i] & 0xff ) ).append( ' ' );
                    }
                    connection.idleStreams.remove( this );
                    connection.openStreams.remove( this ); // this session will not be usable any more
                    close();
                    throw new SQLException( ( (SQLException)se ).getWrappedCause(), sb.toString(), se.getSQLState() );
                }
                throw se;
            } finally {
                connection.adjustUse( false );
            }
        }
        while( callbacks.size() > 0 ) {
            ( (ReplyCallback)callbacks.remove( 0 ) ).onReply();
        }
    }

    /**
     * Send pending data to the server and close this connection.
     */
    void finish() {
        if( pendingSize > 0 ) {
            try {
                sendWithRetry();
            } catch( Throwable th ) {
                th.printStackTrace();
            }
        }
        close();
    }

    /**
     * Prepare the stream to receive data from the server.
     */
    void setCursorOpen( boolean started ) {
        // write positions to data size
        pendingSize = writePos;
        cursorOpen = started;
    }

    /**
     * Write a data packet and prepare the session to receive the next the header data of the packet.
     * 
     * @throws java.sql.SQLException if IO error happend in stream
     */
    private void sendPacket() throws java.sql.SQLException {
        try {
            int len = writePos;
            writePos = 0;
            pendingSize = 0;
            // The highest bit of size will be cleared if there is only one block for a package,
            // the following package blocks need the bit set.
            int size = firstPacket ? len : ( len | 0x8000 );
            if( keepAlivePending ) {
                keepAlivePending = false;
                size |= 0x4000;
            }
            writeShort( size );
            if( http != null ) {
                try {
                    output = http.getOutputStream( connection.sessionId );
                } catch( Throwable th ) {
                    throw JJDriver.toSqlException( th, "08S01" );
                }
            }
            output.write( writeBuffer, 0, len );
            output.flush();
            writePos = 2;
            firstPacket = true;
        } catch( Throwable th ) {
            connection.closeInternal( th );
            throw JJDriver.toSqlException( th, "08S01" );
        }
    }

    /**
     * Set timeout for socket or HTTP session.
     * 
     * @param timeout
     */
    void setTimeout( int timeout ) {
        if( http != null ) {
            http.setTimeout( timeout );
        } else {
            try {
                if( timeout != 0 ) {
                    socket.setSoTimeout( timeout );
                } else {
                    socket.setSoTimeout( soTimeout );
                }
            } catch( SocketException e ) {
                // ignore
            }
        }
    }

    void writeBigDecimal( BigDecimal bigDecimal ) throws java.sql.SQLException {
        int scale = bigDecimal.scale();
        if( scale < 0 ) {
            scale = 0;
        }
        writeInt( scale );
        writeBytes( bigDecimal.movePointRight( scale ).toBigInteger().toByteArray() );
    }

    void writeBoolean( boolean bool ) throws java.sql.SQLException {
        if( bool ) {
            writeByte( (byte)1 );
        } else {
            writeByte( (byte)0 );
        }
    }

    void writeByte( byte byteData ) throws java.sql.SQLException {
        if( writePos + 1 > BUFFER_SIZE ) {
            firstPacket = false;
            sendPacket();
        }
        writeBuffer[writePos++] = byteData;
    }

    void writeBytes( byte[] byteData ) throws java.sql.SQLException {
        if( byteData == null ) {
            writeInt( NULL_LENGTH );
            return;
        }
        int length = byteData.length;
        writeInt( length );
        int offset = 0;
        int chunkSize = BUFFER_SIZE - writePos;
        while( offset < length ) {
            if( chunkSize > length - offset ) {
                chunkSize = length - offset;
            }
            System.arraycopy( byteData, offset, writeBuffer, writePos, chunkSize );
            offset += chunkSize;
            writePos += chunkSize;
            if( writePos >= BUFFER_SIZE ) {
                firstPacket = false;
                sendPacket();
                chunkSize = BUFFER_SIZE - writePos;
            }
        }
    }

    void writeChar( char charData ) throws java.sql.SQLException {
        if( writePos + 2 > BUFFER_SIZE ) {
            firstPacket = false;
            sendPacket();
        }
        int value = charData ^ xorKey;
        writeBuffer[writePos++] = (byte)value;
        writeBuffer[writePos++] = (byte)( value >> 8 );
    }

    void writeChars( char[] charData ) throws java.sql.SQLException {
        if( charData == null ) {
            writeInt( NULL_LENGTH );
            return;
        }
        writeInt( charData.length );
        for( int i = 0; i < charData.length; i++ ) {
            writeChar( charData[i] );
        }
    }

    void writeDouble( double doubleData ) throws java.sql.SQLException {
        writeLong( Double.doubleToLongBits( doubleData ) );
    }

    void writeFloat( float floatData ) throws java.sql.SQLException {
        writeInt( Float.floatToIntBits( floatData ) );
    }

    void writeInt( int intData ) throws java.sql.SQLException {
        if( writePos + 4 > BUFFER_SIZE ) {
            firstPacket = false;
            sendPacket();
        }
        writeBuffer[writePos++] = (byte)( intData );
        writeBuffer[writePos++] = (byte)( intData >> 8 );
        writeBuffer[writePos++] = (byte)( intData >> 16 );
        writeBuffer[writePos++] = (byte)( intData >> 24 );
    }

    void writeIntArray( int[] intData ) throws java.sql.SQLException {
        if( intData == null ) {
            writeInt( NULL_LENGTH );
            return;
        }
        int length = intData.length;
        writeInt( length );
        for( int i = 0; i < length; i++ ) {
            writeInt( intData[i] );
        }
    }

    void writeLong( long longData ) throws java.sql.SQLException {
        if( writePos + 8 > BUFFER_SIZE ) {
            firstPacket = false;
            sendPacket();
        }
        writeBuffer[writePos++] = (byte)( longData );
        writeBuffer[writePos++] = (byte)( longData >> 8 );
        writeBuffer[writePos++] = (byte)( longData >> 16 );
        writeBuffer[writePos++] = (byte)( longData >> 24 );
        writeBuffer[writePos++] = (byte)( longData >> 32 );
        writeBuffer[writePos++] = (byte)( longData >> 40 );
        writeBuffer[writePos++] = (byte)( longData >> 48 );
        writeBuffer[writePos++] = (byte)( longData >> 56 );
    }

    void writeCharStream( Reader reader, int length ) throws java.sql.SQLException {
        if( reader == null ) {
            writeInt( NULL_LENGTH );
            return;
        }
        writeInt( length );
        int len;
        for( int i = 0; i < length; i++ ) {
            try {
                len = reader.read();
            } catch( Throwable th ) {
                throw JJDriver.toSqlException( th, null );
            }
            if( len == -1 ) {
                throw new java.sql.SQLException( "[JJDriver] Unexpected end in the character parameter stream at position " + i + " required length " + length, "S1000" );
            }
            writeChar( (char)len );
        }
    }

    void writeShort( int shortData ) throws java.sql.SQLException {
        if( writePos + 2 > BUFFER_SIZE ) {
            firstPacket = false;
            sendPacket();
        }
        writeBuffer[writePos++] = (byte)( shortData );
        writeBuffer[writePos++] = (byte)( shortData >> 8 );
    }

    void writeBinaryStream( InputStream inputStream, int length ) throws java.sql.SQLException {
        if( inputStream == null ) {
            writeInt( NULL_LENGTH );
            return;
        }
        writeInt( length );
        try {
            int offset = 0;
            while( offset < length ) {
                int chunkSize = BUFFER_SIZE - writePos;
                if( chunkSize > length - offset ) {
                    chunkSize = length - offset;
                }
                int readCount = inputStream.read( writeBuffer, writePos, chunkSize );
                if( readCount == -1 ) {
                    throw new java.sql.SQLException( "[JJDriver] Unexpected end in binary parameter stream at position " + offset + " required length " + length, "S1000" );
                }
                offset += readCount;
                writePos += readCount;
                if( writePos >= BUFFER_SIZE ) {
                    firstPacket = false;
                    sendPacket();
                }
            }
        } catch( Throwable th ) {
            throw JJDriver.toSqlException( th, null );
        }
    }

    void writeString( String stringData ) throws java.sql.SQLException {
        if( stringData == null ) {
            writeInt( NULL_LENGTH );
            return;
        }
        int length = stringData.length();
        writeInt( length );
        for( int i = 0; i < length; i++ ) {
            writeChar( stringData.charAt( i ) );
        }
    }

    void writeStringArray( String[] stringData ) throws java.sql.SQLException {
        if( stringData == null ) {
            writeInt( NULL_LENGTH );
            return;
        }
        int length = stringData.length;
        writeInt( length );
        for( int i = 0; i < length; i++ ) {
            writeString( stringData[i] );
        }
    }

}
