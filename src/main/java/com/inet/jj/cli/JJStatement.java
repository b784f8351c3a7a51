/*
 * Executes SQL on the server over a PacketSession that it acquires from its connection when
 * constructed and releases on close. The first request writes a statement-creation header ahead of
 * itself and registers a ReplyCallback that stores the server's statement id. Later requests are
 * addressed to that id. Execute methods lock the session, write the request, flush it and then
 * read either a result set or an update count from the reply. Setters write a request while
 * holding the lock but do not flush it; close sends a final request and hands the session back to
 * the connection.
 */
package com.inet.jj.cli;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Vector;

/**
 * The Statement object to execute SQL commands and to receive data from the database.
 */

public class JJStatement implements Statement
{
    /**
     * Stays 0 until the reply callback registered in writeRequest stores the id from the server;
     * close resets it to 0.
     */
    private int statementId;

    /**
     * Session acquired in the constructor and used for every request of this statement; close
     * returns it to the connection, and it is used as the lock around request/reply sequences.
     */
    final PacketSession protocol;

    JJConnection connection;

    /**
     * Written into the creation header for command types other than 103 and 104.
     */
    String sqlText;

    JJResultSet resultSet;

    int resultSetType, resultSetConcurrency;

    int fetchDirection;

    int fetchSize;

    private int maxFieldSize;

    private int maxRows;

    String cursorName;

    /**
     * Held in milliseconds with 5 seconds added, for example 10 seconds is stored as 15000; 0
     * means no timeout.
     */
    int queryTimeout;

    Vector batch;

    /**
     * -1 whenever the current result is a result set or nothing has run yet, otherwise the last
     * count read from the server.
     */
    int updateCount = -1;

    /**
     * Chooses what the creation header in writeRequest contains; 103 and 104 send no SQL text, and
     * close sets it to 0.
     */
    int commandType;

    /**
     * Set once the creation header has been written; flushRequest clears it again if a send fails
     * before any id was received.
     */
    private boolean requestStarted;

    private boolean closed;

    /**
     * The delegated constructor sets 103, which is overwritten with 104 here, so a plain
     * statement's creation header carries no result set type or concurrency.
     */
    JJStatement( JJConnection connection ) throws java.sql.SQLException
    {
        this( connection, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY );
        commandType = 104;
    }

    JJStatement( JJConnection connection, int resultSetType, int resultSetConcurrency ) throws java.sql.SQLException
    {
        this.connection = connection;
        this.resultSetType = resultSetType;
        this.resultSetConcurrency = resultSetConcurrency;
        fetchDirection = ResultSet.FETCH_UNKNOWN;
        // Acquired once here and released only by close, so each open statement holds a session of
        // the connection.
        protocol = connection.acquireStream();
        commandType = 103;
    }

    /**
     * {@inheritDoc}
     */
    public void addBatch( String sql ) throws java.sql.SQLException
    {
        if( batch == null )
        {
            batch = new Vector();
        }
        batch.addElement( sql );
    }

    /**
     * {@inheritDoc}
     */
    public void cancel() throws java.sql.SQLException
    {
        // Uses a session acquired from the connection rather than this statement's own field, and
        // always releases it in finally, even if the send fails.
        PacketSession protocol = connection.acquireStream();
        try
        {
            synchronized( protocol )
            {
                protocol.sendRequest( statementId, 401, queryTimeout );
                protocol.sendWithRetry();
            }
        }
        finally
        {
            connection.release( protocol );
        }
    }

    /**
     * {@inheritDoc}
     */
    public void clearBatch() throws java.sql.SQLException
    {
        if( batch != null )
        {
            batch.removeAllElements();
        }
    }

    /**
     * {@inheritDoc}
     */
    public void clearWarnings() throws java.sql.SQLException
    {
        // no warnings at the moment
    }

    /**
     * {@inheritDoc}
     */
    public void close() throws java.sql.SQLException
    {
        // A second close is a no-op, so finalize calling close after an explicit close does
        // nothing more.
        if( closed )
        {
            return;
        }
        closed = true;
        // With the connection already closed the statement is only marked closed; its session is
        // not released and no request is sent.
        if( connection.closed )
        {
            return;
        }
        if( resultSet != null )
        {
            resultSet.close();
        }
        // A request goes out only if the server knows the statement or the session still holds
        // unsent data.
        if( statementId != 0 || protocol.hasPendingData() )
        {
            try
            {
                synchronized( protocol )
                {
                    // writeRequest is used instead of startRequest because closed is already true
                    // and startRequest would throw.
                    writeRequest( 404 );
                    // With no id yet the close request is flushed right away; otherwise the
                    // session is marked with setCursorOpen(false) and nothing is flushed here.
                    if( statementId == 0 )
                    {
                        flushRequest();
                    }
                    else
                    {
                        protocol.setCursorOpen( false );
                    }
                }
            }
            catch( Exception e )
            {
                // Errors while closing are printed and swallowed, so the session is still released
                // below.
                e.printStackTrace();
            }
        }
        connection.release( protocol );
        if( JJDriver.isLogging() )
        {
            JJDriver.log( "Statement.close(): " + statementId );
        }
        commandType = 0;
        statementId = 0;
    }

    /**
     * {@inheritDoc}
     */
    public boolean execute( String sql ) throws java.sql.SQLException
    {
        if( JJDriver.isLogging() )
        {
            JJDriver.log( "Statement.execute(" + sql + ")" );
        }
        // Closing the previous result set first leaves one open result set per statement.
        if( resultSet != null )
        {
            resultSet.close();
        }
        boolean result;
        synchronized( protocol )
        {
            startRequest( 405 );
            protocol.writeString( sql );
            flushRequest();
            // A true flag means a result set follows; false means an int update count follows
            // instead.
            result = protocol.readBoolean();
            if( !result )
            {
                resultSet = null;
                updateCount = protocol.readInt();
            }
            else
            {
                readResultSet();
                updateCount = -1;
            }
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    public int[] executeBatch() throws java.sql.SQLException
    {
        if( JJDriver.isLogging() )
        {
            JJDriver.log( "Statement.executeBatch() " + batch );
        }
        // A null or empty batch returns an empty array without contacting the server.
        if( batch == null || batch.isEmpty() )
        {
            return new int[0];
        }
        if( resultSet != null )
        {
            resultSet.close();
        }
        synchronized( protocol )
        {
            try
            {
                startRequest( 406 );
                int len = batch.size();
                // The count is written before the strings so the server knows how many to read.
                protocol.writeInt( len );
                for( int i = 0; i < len; i++ )
                {
                    protocol.writeString( (String)batch.elementAt( i ) );
                }
                flushRequest();
                boolean result = protocol.readBoolean();
                if( result )
                {
                    // On success the reply holds one update count per batched command.
                    return protocol.readIntArray();
                }
                int[] updateCounts = protocol.readIntArray();
                // Arguments are evaluated left to right, so the reply is read as reason, SQL
                // state, then vendor code after the partial counts.
                throw new BatchUpdateException( protocol.readString(), protocol.readString(), protocol.readInt(), updateCounts );
            }
            finally
            {
                // The batch is cleared whether the call succeeded or threw, so a failed batch is
                // not re-sent by a later call.
                batch.removeAllElements();
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public boolean executeCommand( String sql ) throws java.sql.SQLException
    {
        if( JJDriver.isLogging() )
        {
            JJDriver.log( "Statement.executeCommand(" + sql + ")" );
        }
        if( resultSet != null )
        {
            resultSet.close();
        }
        boolean result;
        synchronized( protocol )
        {
            startRequest( 430 );
            protocol.writeString( sql );
            flushRequest();
            // Same reply layout as execute: a flag, then either a result set or an update count.
            result = protocol.readBoolean();
            if( result )
            {
                readResultSet();
                updateCount = -1;
            }
            else
            {
                resultSet = null;
                updateCount = protocol.readInt();
            }
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    public ResultSet executeQuery( String sql ) throws java.sql.SQLException
    {
        if( JJDriver.isLogging() )
        {
            JJDriver.log( "Statement.executeQuery(" + sql + ")" );
        }
        if( resultSet != null )
        {
            resultSet.close();
        }
        synchronized( protocol )
        {
            startRequest( 407 );
            protocol.writeString( sql );
            flushRequest();
            // The reply is read inside the lock, so no other thread can read from the session in
            // between.
            return readResultSet();
        }
    }

    /**
     * {@inheritDoc}
     */
    public ResultSet executeQueryCommand( String sql ) throws java.sql.SQLException
    {
        if( JJDriver.isLogging() )
        {
            JJDriver.log( "Statement.executeQueryCommand(" + sql + ")" );
        }
        if( resultSet != null )
        {
            resultSet.close();
        }
        synchronized( protocol )
        {
            startRequest( 431 );
            protocol.writeString( sql );
            flushRequest();
            return readResultSet();
        }
    }

    /**
     * {@inheritDoc}
     */
    public int executeUpdate( String sql ) throws java.sql.SQLException
    {
        if( JJDriver.isLogging() )
        {
            JJDriver.log( "Statement.executeUpdate(" + sql + ")" );
        }
        synchronized( protocol )
        {
            startRequest( 408 );
            protocol.writeString( sql );
            flushRequest();
            // The previous result set is closed only after the count has been read, outside the
            // lock.
            updateCount = protocol.readInt();
        }
        if( resultSet != null )
        {
            resultSet.close();
        }
        return updateCount;
    }

    /**
     * {@inheritDoc}
     */
    public int executeUpdateCommand( String sql ) throws java.sql.SQLException
    {
        if( JJDriver.isLogging() )
        {
            JJDriver.log( "Statement.executeUpdateCommand(" + sql + ")" );
        }
        synchronized( protocol )
        {
            startRequest( 432 );
            protocol.writeString( sql );
            flushRequest();
            updateCount = protocol.readInt();
        }
        if( resultSet != null )
        {
            resultSet.close();
        }
        return updateCount;
    }

    /**
     * {@inheritDoc}
     */
    public void finalize()
    {
        // Anything thrown by close is ignored, so finalization never fails.
        try
        {
            close();
        }
        catch( Throwable t )
        {
            // ignore
        }
    }

    /**
     * {@inheritDoc}
     */
    public Connection getConnection() throws java.sql.SQLException
    {
        return connection;
    }

    /**
     * {@inheritDoc}
     */
    public int getFetchDirection() throws java.sql.SQLException
    {
        return fetchDirection;
    }

    /**
     * {@inheritDoc}
     */
    public int getFetchSize() throws java.sql.SQLException
    {
        return fetchSize;
    }

    /**
     * {@inheritDoc}
     */
    public int getMaxFieldSize() throws java.sql.SQLException
    {
        return maxFieldSize;
    }

    /**
     * {@inheritDoc}
     */
    public int getMaxRows() throws java.sql.SQLException
    {
        return maxRows;
    }

    /**
     * {@inheritDoc}
     */
    public boolean getMoreResults() throws java.sql.SQLException
    {
        if( JJDriver.isLogging() )
        {
            JJDriver.log( "Statement.getMoreResult()" );
        }
        boolean result;
        synchronized( protocol )
        {
            // Unlike execute, the old result set is closed while the lock is held.
            if( resultSet != null )
            {
                resultSet.close();
            }
            startRequest( 414 );
            flushRequest();
            result = protocol.readBoolean();
            if( result )
            {
                readResultSet();
                updateCount = -1;
            }
            else
            {
                resultSet = null;
                updateCount = protocol.readInt();
            }
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    public int getQueryTimeout() throws java.sql.SQLException
    {
        // Undoes setQueryTimeout: 15000 gives 15 / 1 - 5 = 10 seconds. Stored values under 5000,
        // including 0, report 0.
        return queryTimeout < 5000 ? 0 : queryTimeout / 1000 - 5;
    }

    /**
     * {@inheritDoc}
     */
    public ResultSet getResultSet() throws java.sql.SQLException
    {
        if( JJDriver.isLogging() )
        {
            JJDriver.log( "Statement.getResultSet()" );
        }
        return resultSet;
    }

    /**
     * {@inheritDoc}
     */
    public int getResultSetConcurrency() throws java.sql.SQLException
    {
        return resultSetConcurrency;
    }

    /**
     * {@inheritDoc}
     */
    public int getResultSetType() throws java.sql.SQLException
    {
        return resultSetType;
    }

    /**
     * {@inheritDoc}
     */
    public int getUpdateCount() throws java.sql.SQLException
    {
        return updateCount;
    }

    /**
     * {@inheritDoc}
     */
    public SQLWarning getWarnings() throws java.sql.SQLException
    {
        // Always null; clearWarnings likewise does nothing.
        return null;
    }

    /**
     * Every public request path goes through here, so any request after close fails with an
     * SQLException.
     */
    final void startRequest( int request ) throws java.sql.SQLException
    {
        if( closed )
        {
            throw new java.sql.SQLException( "Statement is closed." );
        }
        writeRequest( request );
    }

    /**
     * Writes a request; the first request also creates the statement on the server and receives its id.
     */
    private void writeRequest( int request ) throws java.sql.SQLException
    {
        if( !requestStarted )
        {
            // The creation header is sent under the connection's session id because the statement
            // has no id yet.
            protocol.sendRequest( connection.sessionId, commandType, queryTimeout );
            switch( commandType )
            {
                case 103 :
                case 104 :
                    break;
                default :
                    protocol.writeString( sqlText );
            }
            // Only these five command types send the result set type and concurrency after the
            // optional SQL text.
            switch( commandType )
            {
                case 103 :
                case 114 :
                case 117 :
                case 124 :
                case 127 :
                    protocol.writeInt( resultSetType );
                    protocol.writeInt( resultSetConcurrency );
                    break;
            }
            requestStarted = true;
            // The callback runs when the reply is processed and stores the new id, so later
            // requests can use statementId.
            protocol.addCallback( new ReplyCallback()
            {
                public void onReply() throws java.sql.SQLException
                {
                    statementId = protocol.readInt();
                }
            } );
            // statementId is still 0 at this point, as the id only arrives with the reply read by
            // the callback.
            protocol.sendStatement( statementId, request );
            return;
        }
        protocol.sendRequest( statementId, request, queryTimeout );
    }

    JJResultSet readResultSet() throws java.sql.SQLException
    {
        resultSet = protocol.readResultSet( this );
        return resultSet;
    }

    void flushRequest() throws java.sql.SQLException
    {
        try
        {
            protocol.sendWithRetry();
        }
        catch( java.sql.SQLException e )
        {
            // If no id has arrived the next request writes the creation header again; if an id
            // exists the statement stays started.
            requestStarted = statementId != 0;
            throw e;
        }
    }

    /**
     * {@inheritDoc}
     */
    public void setCursorName( String name ) throws java.sql.SQLException
    {
        synchronized( protocol )
        {
            startRequest( 421 );
            protocol.writeString( name );
            // The request is written but not flushed here, unlike the execute methods.
            protocol.setCursorOpen( true );
        }
        this.cursorName = name;
    }

    /**
     * {@inheritDoc}
     */
    public void setEscapeProcessing( boolean escape ) throws java.sql.SQLException
    {
        synchronized( protocol )
        {
            startRequest( 422 );
            protocol.writeBoolean( escape );
            protocol.setCursorOpen( true );
        }
    }

    /**
     * {@inheritDoc}
     */
    public void setFetchDirection( int direction ) throws java.sql.SQLException
    {
        synchronized( protocol )
        {
            startRequest( 423 );
            protocol.writeInt( direction );
            protocol.setCursorOpen( true );
        }
        this.fetchDirection = direction;
    }

    /**
     * {@inheritDoc}
     */
    public void setFetchSize( int size ) throws java.sql.SQLException
    {
        synchronized( protocol )
        {
            startRequest( 424 );
            protocol.writeInt( size );
            protocol.setCursorOpen( true );
        }
        this.fetchSize = size;
    }

    /**
     * {@inheritDoc}
     */
    public void setMaxFieldSize( int size ) throws java.sql.SQLException
    {
        synchronized( protocol )
        {
            startRequest( 425 );
            protocol.writeInt( size );
            protocol.setCursorOpen( true );
        }
        this.maxFieldSize = size;
    }

    /**
     * {@inheritDoc}
     */
    public void setMaxRows( int size ) throws java.sql.SQLException
    {
        synchronized( protocol )
        {
            startRequest( 426 );
            protocol.writeInt( size );
            protocol.setCursorOpen( true );
        }
        this.maxRows = size;
    }

    /**
     * {@inheritDoc}
     */
    public void setQueryTimeout( int seconds ) throws java.sql.SQLException
    {
        // Negative values are rejected with SQL state S1009 before any state changes.
        if( seconds < 0 )
        {
            throw new java.sql.SQLException( "[JJDriver] Invalid query timeout: " + seconds, "S1009" );
        }
        // Adds 5 seconds and converts to milliseconds: 30 seconds becomes 35000, while 0 stays 0
        // for no timeout.
        queryTimeout = seconds == 0 ? 0 : ( seconds + 5 ) * 1000;
        synchronized( protocol )
        {
            // The session timeout is set before the request is written, but the server receives
            // the plain number of seconds.
            protocol.setTimeout( queryTimeout );
            startRequest( 427 );
            protocol.writeInt( seconds );
            protocol.setCursorOpen( true );
        }
    }

    /**
     * {@inheritDoc}
     */
    public <T> T unwrap( Class<T> iface ) throws java.sql.SQLException
    {
        throw new java.sql.SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    /**
     * {@inheritDoc}
     */
    public boolean isWrapperFor( Class<?> iface ) throws java.sql.SQLException
    {
        throw new java.sql.SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    /**
     * {@inheritDoc}
     */
    public boolean getMoreResults( int current ) throws java.sql.SQLException
    {
        throw new java.sql.SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    /**
     * {@inheritDoc}
     */
    public ResultSet getGeneratedKeys() throws java.sql.SQLException
    {
        throw new java.sql.SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    /**
     * {@inheritDoc}
     */
    public int executeUpdate( String sql, int autoGeneratedKeys ) throws java.sql.SQLException
    {
        throw new java.sql.SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    /**
     * {@inheritDoc}
     */
    public int executeUpdate( String sql, int[] columnIndexes ) throws java.sql.SQLException
    {
        throw new java.sql.SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    /**
     * {@inheritDoc}
     */
    public int executeUpdate( String sql, String[] columnNames ) throws java.sql.SQLException
    {
        throw new java.sql.SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    /**
     * {@inheritDoc}
     */
    public boolean execute( String sql, int autoGeneratedKeys ) throws java.sql.SQLException
    {
        throw new java.sql.SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    /**
     * {@inheritDoc}
     */
    public boolean execute( String sql, int[] columnIndexes ) throws java.sql.SQLException
    {
        throw new java.sql.SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    /**
     * {@inheritDoc}
     */
    public boolean execute( String sql, String[] columnNames ) throws java.sql.SQLException
    {
        throw new java.sql.SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    /**
     * {@inheritDoc}
     */
    public int getResultSetHoldability() throws java.sql.SQLException
    {
        throw new java.sql.SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    /**
     * {@inheritDoc}
     */
    public boolean isClosed() throws java.sql.SQLException
    {
        // Reflects only this statement's flag; a closed connection does not change it.
        return closed;
    }

    /**
     * {@inheritDoc}
     */
    public void setPoolable( boolean poolable ) throws java.sql.SQLException
    {
        throw new java.sql.SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    /**
     * {@inheritDoc}
     */
    public boolean isPoolable() throws java.sql.SQLException
    {
        throw new java.sql.SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    /**
     * {@inheritDoc}
     */
    public void closeOnCompletion() throws java.sql.SQLException
    {
        throw new java.sql.SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    /**
     * {@inheritDoc}
     */
    public boolean isCloseOnCompletion() throws java.sql.SQLException
    {
        throw new java.sql.SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }
}
