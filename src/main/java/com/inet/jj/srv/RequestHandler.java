/*
 * Serves one client socket for JDBC calls made by a remote client. It reads framed, little-endian
 * request packets, turns each pair of object number and function code into a call on a Connection,
 * Statement, ResultSet, metadata or LOB object held by the client session, and writes the results
 * back as framed response packets. run loops once per incoming request batch: a session id of 0
 * leads to handleHandshake, which opens the database connection and registers the session, and any
 * other id selects a ClientSession whose statements table resolves object numbers for dispatch.
 * dispatch and its helpers append answers to writeBuffer through the write helpers, which send a
 * continuation packet whenever the 4096-byte buffer fills; run then sends the final packet, or an
 * error packet with message and SQL state. Objects made during a request get new numbers in
 * session.statements, and the client must send those numbers back to use or release them.
 */
package com.inet.jj.srv;

import com.inet.thread.SessionLocal;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.Socket;
import java.sql.BatchUpdateException;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

class RequestHandler implements Runnable {

    private Socket                  socket;
    private InputStream             inputStream;
    private OutputStream            outputStream;
    /**
     * Holds the payload of the current incoming packet only; fillBuffer overwrites it from index
     * 0, so bytes not yet consumed are lost when the next packet is read.
     */
    private byte[]                  readBuffer;
    /**
     * Index of the next unread byte in readBuffer; every read helper advances it and fillBuffer
     * resets it to 0.
     */
    private int                     readPos;
    /**
     * Outgoing packet under construction: bytes 0 and 1 receive the length header in flushPacket,
     * byte 2 is the status (0 success, 1 error) and the payload starts at index 3.
     */
    private byte[]                  writeBuffer;
    /**
     * Next free index in writeBuffer; beginResponse sets it to 3 so the header and status byte are
     * never overwritten by payload data.
     */
    private int                     writePos;
    /**
     * Set by function 101 or by an unknown function code; run checks it after the response is sent
     * and then closes the session and, for socket clients, ends the loop.
     */
    private boolean                 closeRequested;
    /**
     * Number of payload bytes in readBuffer for the current packet; a read helper calls fillBuffer
     * when readPos plus the value size would pass it.
     */
    private int                     readLimit;
    /**
     * Size of both buffers and thus the largest packet in either direction; fillBuffer rejects
     * incoming packets whose payload would not fit.
     */
    private final static int        BUFFER_SIZE  = 4096;
    /**
     * Session of the request being handled; run replaces it per request from JJServer.CLIENTS and
     * sets it to null after each request of an HTTP client.
     */
    private ClientSession           session;
    private JJServer                server;
    /**
     * True when the current packet had the continuation bit clear; run keeps reading requests
     * while it is false even if the buffer looks empty.
     */
    private boolean                 lastPacket;
    /**
     * Incremented by every flushPacket; writeRows resets it to 0 and uses it to stop after ten
     * packets of rows.
     */
    private int                     packetCount;
    /**
     * Remembers for this handler that rowDeleted() threw once, so later column scans by 630 and
     * 631 stop calling it and treat every row as present.
     */
    private boolean                 rowDeletedUnsupported;
    /**
     * Shared by all handlers; each constructor submits its handler here so every client socket is
     * served on a pool thread.
     */
    private final static WorkerPool WORKER_POOL                  = new WorkerPool("Konnekter response", 0);
    /**
     * Thrown by fillBuffer when the stream ends; run compares the message with this very instance
     * to log such closes at debug level only.
     */
    private final static String     CLOSED_BY_CLIENT_MESSAGE = "Connection closed by client.";
    /**
     * SQL text, command name or Statement of the latest execution, written to the error log when a
     * request fails.
     */
    private Object                  lastSql;
    /**
     * Duration in milliseconds of the latest execution measured by recordExecution, logged
     * together with lastSql on failure.
     */
    private int                     lastExecutionTime;

    /**
     * Stores the streams and buffers first and submits the handler to WORKER_POOL last, because
     * run may start on another thread as soon as execute returns and needs all fields set.
     */
    RequestHandler( Socket socket, JJServer server ) throws IOException {
        this.socket = socket;
        inputStream = socket.getInputStream();
        outputStream = socket.getOutputStream();
        this.server = server;
        readBuffer = new byte[BUFFER_SIZE];
        writeBuffer = new byte[BUFFER_SIZE];
        WORKER_POOL.execute(this);
    }

    /**
     * Returns the number of bytes in the read buffer that are not read yet.
     * @return the number of unread bytes in the current packet
     */
    private int availableBytes() {
        // run uses this count to see whether another request of at least six bytes (object number
        // plus function) is left in the packet.
        return readLimit - readPos;
    }

    /**
     * Closes input, output and socket one by one, ignoring each failure so a broken stream cannot
     * keep the others open, then nulls the fields.
     */
    private void closeConnection() {
        try {
            if( inputStream != null )
                inputStream.close();
        } catch( Exception e ) {
        }
        try {
            if( outputStream != null )
                outputStream.close();
        } catch( Exception e ) {
        }
        try {
            if( socket != null )
                socket.close();
        } catch( Exception e ) {
        }
        // Cleared fields make a second call a no-op because each close is guarded by a null check.
        inputStream = null;
        outputStream = null;
        socket = null;
    }

    /**
     * Executes one function code on theObject, which run or a recursive call resolved from
     * objectNo, reading the arguments from the request stream and writing the results to the
     * response in a fixed order the client parses back. The casts assume the client sent a code
     * that fits the object type; a mismatch raises ClassCastException, which run answers as a
     * runtime error. Several cases call dispatch again on the same request so that one request can
     * chain statement creation, setters and execution.
     */
    private void dispatch( Object theObject, int request, int objectNo ) throws Throwable {
        // Receives the SQL text, command name or named-command key that the chosen case passes to
        // recordExecution and the statistics store; it stays null for plain createStatement calls.
        String sql = null;
        switch( request ) {
            // Consumes one int and does nothing else; run never dispatches -1 itself, so this only
            // runs when a chained call reads -1 as its next function.
            case -1 :
                readInt();
                break;

            // Besides closing the JDBC connection, the flag makes run close the session after the
            // answer is sent.
            case 101 :
                ((Connection)theObject).close();
                closeRequested = true;
                break;
    
            case 102 :
                ((Connection)theObject).commit();
                break;
    
            // Creating a statement from client SQL (114 to 117) is refused in command-only mode,
            // while 103 and 104 create plain statements whose SQL is checked later by the execute
            // cases.
            case 114 :
            case 115 :
            case 116 :
            case 117 :
                if( server.getOnlyCommandMode() ) {
                    throw new SQLException( "[JJServer] The server accepts only commands.", "S1000" );
                }
                // fall through
            case 103 :
            case 104 : {
                Statement s;
                switch( request ) {
                    case 103 :
                        // Java evaluates the arguments left to right, so the first int read is the
                        // result set type and the second the concurrency; the same holds for 114,
                        // 117 and the command variants.
                        s = ((Connection)theObject).createStatement( readInt(), readInt() );
                        session.statementCount++;
                        break;
                    case 104 :
                        s = ((Connection)theObject).createStatement();
                        session.statementCount++;
                        break;
                    case 114 :
                        sql = readString();
                        s = ((Connection)theObject).prepareCall( sql, readInt(), readInt() );
                        session.callableStatementCount++;
                        break;
                    case 115 :
                        sql = readString();
                        s = ((Connection)theObject).prepareCall( sql );
                        session.callableStatementCount++;
                        break;
                    case 116 :
                        sql = readString();
                        s = ((Connection)theObject).prepareStatement( sql );
                        session.preparedStatementCount++;
                        break;
                    case 117 :
                        sql = readString();
                        s = ((Connection)theObject).prepareStatement( sql, readInt(), readInt() );
                        session.preparedStatementCount++;
                        break;
                    default :
                        throw new IllegalStateException();
                }
                // Plain statements store null here, so recordExecution later finds their SQL
                // through openedCommands or falls back to the Statement object.
                lastSql = sql;
                // The new number is unique in the session table and is what the client must send
                // as the object number of every later call on this statement.
                int id = session.statements.insertNewKey( s );
                server.getQueryStatisticsStore().setName( s, sql );
                writeInt( id );
                // openedCommands exists only when debug was enabled at handshake time; it maps
                // statements to their SQL for recordExecution and debugging.
                if( session.openedCommands != null ) {
                    if( sql != null ) {
                        session.openedCommands.put( s, sql );
                    }
                }
                // A statement is always created together with its first function; if that chained
                // call throws, the statement is unregistered and closed so the number the client
                // already received points to nothing.
                boolean ok = false;
                try {
                    // the next function on the new statement follows in the same request
                    dispatch( s, readShort(), id );
                    ok = true;
                } finally {
                    if( !ok ) {
                        session.statements.remove( id );
                        s.close();
                    }
                }
                break;
            }

            case 106 :
                writeString( ((Connection)theObject).getCatalog() );
                break;
    
            // The metadata object is registered like a statement so that later metadata functions
            // (200 and up) can address it by number.
            case 107 : {
                DatabaseMetaData dbmda = ((Connection)theObject).getMetaData();
                writeInt( session.statements.insertNewKey( dbmda ) );
                break;
            }
    
            case 108 :
                writeInt( ((Connection)theObject).getTransactionIsolation() );
                break;
    
            // Only the flag is sent; run answers 111 itself with true when the connection number
            // is no longer registered.
            case 111 : {
                boolean b = ((Connection)theObject).isClosed();
                writeBoolean( b );
                if( b ) {
                    request = 101;
                }
                break;
            }
    
            case 113 :
                sql = readString();
                writeString( ((Connection)theObject).nativeSQL( sql ) );
                break;
    
            case 118 :
                ((Connection)theObject).rollback();
                break;
    
            case 119 :
                ((Connection)theObject).setAutoCommit( readBoolean() );
                break;
    
            case 120 :
                ((Connection)theObject).setCatalog( readString() );
                break;
    
            case 121 :
                ((Connection)theObject).setReadOnly( readBoolean() );
                break;
    
            case 122 :
                ((Connection)theObject).setTransactionIsolation( readInt() );
                break;
    
            // Functions 124 to 127 take a command name instead of SQL; server.getCommand returns
            // either a text template or a JavaCommandFactory, and null means the name is unknown.
            case 124 :
            case 125 :
            case 126 :
            case 127 : {
                sql = readString();
                Object command = server.getCommand( sql );
                if( command == null ) {
                    throw new SQLException( "[JJServer] Command \'" + sql + "\' not found.", "S1000" );
                }
                Statement s;
                // a command is either a text command or a Java command
                if( command instanceof String ) {
                    // The text command is turned into SQL by the server from the requested name
                    // and the stored template before it is prepared like client SQL.
                    command = server.parseCommandParameters( sql, (String)command );
                    switch( request ) {
                        case 124 :
                            s = ((Connection)theObject).prepareCall( (String)command, readInt(), readInt() );
                            session.callableStatementCount++;
                            break;
                        case 125 :
                            s = ((Connection)theObject).prepareCall( (String)command );
                            session.callableStatementCount++;
                            break;
                        case 126 :
                            s = ((Connection)theObject).prepareStatement( (String)command );
                            session.preparedStatementCount++;
                            break;
                        case 127 :
                            s = ((Connection)theObject).prepareStatement( (String)command, readInt(), readInt() );
                            session.preparedStatementCount++;
                            break;
                        default :
                            throw new IllegalStateException();
                    }
                } else {
                    // A Java command is built by its factory on this connection and counted
                    // separately, which case 404 mirrors when it closes a JavaCommand.
                    switch( request ) {
                        case 124 :
                            s = ((JavaCommandFactory)command).prepareCallCommand( (Connection)theObject, readInt(), readInt() );
                            session.javaCommandCount++;
                            break;
                        case 125 :
                            s = ((JavaCommandFactory)command).prepareCallCommand( (Connection)theObject );
                            session.javaCommandCount++;
                            break;
                        case 126 :
                            s = ((JavaCommandFactory)command).prepareCommand( (Connection)theObject );
                            session.javaCommandCount++;
                            break;
                        case 127 :
                            s = ((JavaCommandFactory)command).prepareCommand( (Connection)theObject, readInt(), readInt() );
                            session.javaCommandCount++;
                            break;
                        default :
                            throw new IllegalStateException();
                    }
                }
                // Logs the command object, which is the prepared SQL text or the factory, next to
                // the requested name.
                if( server.isDebugEnabled() ) {
                    server.logDebug( command + " command: " + sql );
                }
                // currentCommand keeps the command name for the session while the request runs;
                // run clears it after every request.
                session.currentCommand = sql;
                int id = session.statements.insertNewKey( s );
                server.getQueryStatisticsStore().setName( s, sql );
                writeInt( id );
                if( session.openedCommands != null ) {
                    session.openedCommands.put( s, sql );
                }
                // Same rule as for plain statements: a failure in the chained call unregisters and
                // closes the command again.
                boolean okCommand = false;
                try {
                    dispatch( s, readShort(), id );
                    okCommand = true;
                } finally {
                    if( !okCommand ) {
                        session.statements.remove( id );
                        s.close();
                    }
                }
                break;
            }
            // Sends the client name held by the session, which handleHandshake set directly or
            // left to a ClientNameResolver thread.
            case 128 :
                writeString( session.waitForClientName() );
                break;
    
            // Codes 200 to 348 forward one DatabaseMetaData call each and send its result as
            // boolean, int, string or registered result set; arguments are read in parameter
            // order.
            case 200 :
                writeBoolean( ((DatabaseMetaData)theObject).allProceduresAreCallable() );
                break;
            case 201 :
                writeBoolean( ((DatabaseMetaData)theObject).allTablesAreSelectable() );
                break;
            case 202 :
                writeBoolean( ((DatabaseMetaData)theObject).dataDefinitionCausesTransactionCommit() );
                break;
            case 203 :
                writeBoolean( ((DatabaseMetaData)theObject).dataDefinitionIgnoredInTransactions() );
                break;
            case 204 : {
                int resultSetType = readInt();
                writeBoolean( ((DatabaseMetaData)theObject).deletesAreDetected( resultSetType ) );
                break;
            }
            case 205 :
                writeBoolean( ((DatabaseMetaData)theObject).doesMaxRowSizeIncludeBlobs() );
                break;
            case 206 :
                // Arguments are read in Java's left-to-right order: catalog, schema, table, scope,
                // nullable, so the client must send them in this order.
                writeResultSet( ((DatabaseMetaData)theObject).getBestRowIdentifier( readString(), readString(), readString(),
                                                                                    readInt(), readBoolean() ) );
                break;
            case 207 :
                writeString( ((DatabaseMetaData)theObject).getCatalogSeparator() );
                break;
            case 208 :
                writeString( ((DatabaseMetaData)theObject).getCatalogTerm() );
                break;
            case 209 :
                // Result sets returned by metadata calls are registered in the session, so the
                // client must close them with 505 like query results.
                writeResultSet( ((DatabaseMetaData)theObject).getCatalogs() );
                break;
            case 210 :
                writeResultSet( ((DatabaseMetaData)theObject).getColumnPrivileges( readString(), readString(), readString(),
                                                                                   readString() ) );
                break;
            case 211 :
                writeResultSet( ((DatabaseMetaData)theObject).getColumns( readString(), readString(), readString(),
                                                                          readString() ) );
                break;
    
            case 213 :
                writeResultSet( ((DatabaseMetaData)theObject).getCrossReference( readString(), readString(), readString(),
                                                                                 readString(), readString(), readString() ) );
                break;
            case 214 :
                writeString( ((DatabaseMetaData)theObject).getDatabaseProductName() );
                break;
            case 215 :
                writeString( ((DatabaseMetaData)theObject).getDatabaseProductVersion() );
                break;
            case 216 :
                writeInt( ((DatabaseMetaData)theObject).getDefaultTransactionIsolation() );
                break;
            case 217 :
                writeInt( ((DatabaseMetaData)theObject).getDriverMajorVersion() );
                break;
            case 218 :
                writeInt( ((DatabaseMetaData)theObject).getDriverMinorVersion() );
                break;
            case 219 :
                writeString( ((DatabaseMetaData)theObject).getDriverName() );
                break;
            case 220 :
                writeString( ((DatabaseMetaData)theObject).getDriverVersion() );
                break;
    
            case 221 :
                writeResultSet( ((DatabaseMetaData)theObject).getExportedKeys( readString(), readString(), readString() ) );
                break;
            case 222 :
                writeString( ((DatabaseMetaData)theObject).getExtraNameCharacters() );
                break;
            case 223 :
                writeString( ((DatabaseMetaData)theObject).getIdentifierQuoteString() );
                break;
            case 224 :
                writeResultSet( ((DatabaseMetaData)theObject).getImportedKeys( readString(), readString(), readString() ) );
                break;
            case 225 :
                writeResultSet( ((DatabaseMetaData)theObject).getIndexInfo( readString(), readString(), readString(),
                                                                            readBoolean(), readBoolean() ) );
                break;
            case 226 :
                writeInt( ((DatabaseMetaData)theObject).getMaxBinaryLiteralLength() );
                break;
            case 227 :
                writeInt( ((DatabaseMetaData)theObject).getMaxCatalogNameLength() );
                break;
            case 228 :
                writeInt( ((DatabaseMetaData)theObject).getMaxCharLiteralLength() );
                break;
            case 229 :
                writeInt( ((DatabaseMetaData)theObject).getMaxColumnNameLength() );
                break;
            case 230 :
                writeInt( ((DatabaseMetaData)theObject).getMaxColumnsInGroupBy() );
                break;
            case 231 :
                writeInt( ((DatabaseMetaData)theObject).getMaxColumnsInIndex() );
                break;
            case 232 :
                writeInt( ((DatabaseMetaData)theObject).getMaxColumnsInOrderBy() );
                break;
            case 233 :
                writeInt( ((DatabaseMetaData)theObject).getMaxColumnsInSelect() );
                break;
            case 234 :
                writeInt( ((DatabaseMetaData)theObject).getMaxColumnsInTable() );
                break;
            case 235 :
                writeInt( ((DatabaseMetaData)theObject).getMaxConnections() );
                break;
            case 236 :
                writeInt( ((DatabaseMetaData)theObject).getMaxCursorNameLength() );
                break;
            case 237 :
                writeInt( ((DatabaseMetaData)theObject).getMaxIndexLength() );
                break;
            case 238 :
                writeInt( ((DatabaseMetaData)theObject).getMaxProcedureNameLength() );
                break;
            case 239 :
                writeInt( ((DatabaseMetaData)theObject).getMaxRowSize() );
                break;
            case 240 :
                writeInt( ((DatabaseMetaData)theObject).getMaxSchemaNameLength() );
                break;
            case 241 :
                writeInt( ((DatabaseMetaData)theObject).getMaxStatementLength() );
                break;
            case 242 :
                writeInt( ((DatabaseMetaData)theObject).getMaxStatements() );
                break;
            case 243 :
                writeInt( ((DatabaseMetaData)theObject).getMaxTableNameLength() );
                break;
            case 244 :
                writeInt( ((DatabaseMetaData)theObject).getMaxTablesInSelect() );
                break;
            case 245 :
                writeInt( ((DatabaseMetaData)theObject).getMaxUserNameLength() );
                break;
            case 246 :
                writeString( ((DatabaseMetaData)theObject).getNumericFunctions() );
                break;
            case 247 :
                writeResultSet( ((DatabaseMetaData)theObject).getPrimaryKeys( readString(), readString(), readString() ) );
                break;
            case 248 :
                writeResultSet( ((DatabaseMetaData)theObject).getProcedureColumns( readString(), readString(), readString(),
                                                                                   readString() ) );
                break;
            case 249 :
                writeString( ((DatabaseMetaData)theObject).getProcedureTerm() );
                break;
            case 250 :
                writeResultSet( ((DatabaseMetaData)theObject).getProcedures( readString(), readString(), readString() ) );
                break;
            case 251 :
                writeString( ((DatabaseMetaData)theObject).getSQLKeywords() );
                break;
            case 252 :
                writeString( ((DatabaseMetaData)theObject).getSchemaTerm() );
                break;
            case 253 :
                writeResultSet( ((DatabaseMetaData)theObject).getSchemas() );
                break;
            case 254 :
                writeString( ((DatabaseMetaData)theObject).getSearchStringEscape() );
                break;
            case 255 :
                writeString( ((DatabaseMetaData)theObject).getStringFunctions() );
                break;
            case 256 :
                writeString( ((DatabaseMetaData)theObject).getSystemFunctions() );
                break;
            case 257 :
                writeResultSet( ((DatabaseMetaData)theObject).getTablePrivileges( readString(), readString(), readString() ) );
                break;
            case 258 :
                writeResultSet( ((DatabaseMetaData)theObject).getTableTypes() );
                break;
            case 259 :
                // The table type filter arrives as a string array whose length -1 means null, that
                // is no filter.
                writeResultSet( ((DatabaseMetaData)theObject).getTables( readString(), readString(), readString(),
                                                                         readStringArray() ) );
                break;
    
            case 260 :
                writeString( ((DatabaseMetaData)theObject).getTimeDateFunctions() );
                break;
            case 261 :
                writeResultSet( ((DatabaseMetaData)theObject).getTypeInfo() );
                break;
            case 262 :
                // The type list arrives as an int array, where a length of -1 passes null to
                // getUDTs.
                writeResultSet( ((DatabaseMetaData)theObject).getUDTs( readString(), readString(), readString(),
                                                                       readIntArray() ) );
                break;
            case 263 :
                writeString( ((DatabaseMetaData)theObject).getURL() );
                break;
            case 264 :
                writeString( ((DatabaseMetaData)theObject).getUserName() );
                break;
            case 265 :
                writeResultSet( ((DatabaseMetaData)theObject).getVersionColumns( readString(), readString(), readString() ) );
                break;
            case 266 :
                writeBoolean( ((DatabaseMetaData)theObject).insertsAreDetected( readInt() ) );
                break;
            case 267 :
                writeBoolean( ((DatabaseMetaData)theObject).isCatalogAtStart() );
                break;
            case 268 :
                writeBoolean( ((DatabaseMetaData)theObject).isReadOnly() );
                break;
            case 269 :
                writeBoolean( ((DatabaseMetaData)theObject).nullPlusNonNullIsNull() );
                break;
            case 270 :
                writeBoolean( ((DatabaseMetaData)theObject).nullsAreSortedAtEnd() );
                break;
            case 271 :
                writeBoolean( ((DatabaseMetaData)theObject).nullsAreSortedAtStart() );
                break;
            case 272 :
                writeBoolean( ((DatabaseMetaData)theObject).nullsAreSortedHigh() );
                break;
            case 273 :
                writeBoolean( ((DatabaseMetaData)theObject).nullsAreSortedLow() );
                break;
            case 274 :
                writeBoolean( ((DatabaseMetaData)theObject).othersDeletesAreVisible( readInt() ) );
                break;
            case 275 :
                writeBoolean( ((DatabaseMetaData)theObject).othersInsertsAreVisible( readInt() ) );
                break;
            case 276 :
                writeBoolean( ((DatabaseMetaData)theObject).othersUpdatesAreVisible( readInt() ) );
                break;
            case 277 :
                writeBoolean( ((DatabaseMetaData)theObject).ownDeletesAreVisible( readInt() ) );
                break;
            case 278 :
                writeBoolean( ((DatabaseMetaData)theObject).ownInsertsAreVisible( readInt() ) );
                break;
            case 279 :
                writeBoolean( ((DatabaseMetaData)theObject).ownUpdatesAreVisible( readInt() ) );
                break;
            case 280 :
                writeBoolean( ((DatabaseMetaData)theObject).storesLowerCaseIdentifiers() );
                break;
            case 281 :
                writeBoolean( ((DatabaseMetaData)theObject).storesLowerCaseQuotedIdentifiers() );
                break;
            case 282 :
                writeBoolean( ((DatabaseMetaData)theObject).storesMixedCaseIdentifiers() );
                break;
            case 283 :
                writeBoolean( ((DatabaseMetaData)theObject).storesMixedCaseQuotedIdentifiers() );
                break;
            case 284 :
                writeBoolean( ((DatabaseMetaData)theObject).storesUpperCaseIdentifiers() );
                break;
            case 285 :
                writeBoolean( ((DatabaseMetaData)theObject).storesUpperCaseQuotedIdentifiers() );
                break;
            case 286 :
                writeBoolean( ((DatabaseMetaData)theObject).supportsANSI92EntryLevelSQL() );
                break;
            case 287 :
                writeBoolean( ((DatabaseMetaData)theObject).supportsANSI92FullSQL() );
                break;
            case 288 :
                writeBoolean( ((DatabaseMetaData)theObject).supportsANSI92IntermediateSQL() );
                break;
            case 289 :
                writeBoolean( ((DatabaseMetaData)theObject).supportsAlterTableWithAddColumn() );
                break;
            case 290 :
                writeBoolean( ((DatabaseMetaData)theObject).supportsAlterTableWithDropColumn() );
                break;
            case 292 :
                writeBoolean( ((DatabaseMetaData)theObject).supportsCatalogsInDataManipulation() );
                break;
            case 293 :
                writeBoolean( ((DatabaseMetaData)theObject).supportsCatalogsInIndexDefinitions() );
                break;
            case 294 :
                writeBoolean( ((DatabaseMetaData)theObject).supportsCatalogsInPrivilegeDefinitions() );
                break;
            case 295 :
                writeBoolean( ((DatabaseMetaData)theObject).supportsCatalogsInProcedureCalls() );
                break;
            case 296 :
                writeBoolean( ((DatabaseMetaData)theObject).supportsCatalogsInTableDefinitions() );
                break;
            case 297 :
                writeBoolean( ((DatabaseMetaData)theObject).supportsColumnAliasing() );
                break;
            case 298 :
                writeBoolean( ((DatabaseMetaData)theObject).supportsConvert() );
                break;
            case 299 :
                writeBoolean( ((DatabaseMetaData)theObject).supportsConvert( readInt(), readInt() ) );
                break;
            case 300 :
                writeBoolean( ((DatabaseMetaData)theObject).supportsCoreSQLGrammar() );
                break;
            case 301 :
                writeBoolean( ((DatabaseMetaData)theObject).supportsCorrelatedSubqueries() );
                break;
            case 302 :
                writeBoolean( ((DatabaseMetaData)theObject).supportsDataDefinitionAndDataManipulationTransactions() );
                break;
            case 303 :
                writeBoolean( ((DatabaseMetaData)theObject).supportsDataManipulationTransactionsOnly() );
                break;
            case 304 :
                writeBoolean( ((DatabaseMetaData)theObject).supportsDifferentTableCorrelationNames() );
                break;
            case 305 :
                writeBoolean( ((DatabaseMetaData)theObject).supportsExpressionsInOrderBy() );
                break;
            case 306 :
                writeBoolean( ((DatabaseMetaData)theObject).supportsExtendedSQLGrammar() );
                break;
            case 307 :
                writeBoolean( ((DatabaseMetaData)theObject).supportsFullOuterJoins() );
                break;
            case 308 :
                writeBoolean( ((DatabaseMetaData)theObject).supportsGroupBy() );
                break;
            case 309 :
                writeBoolean( ((DatabaseMetaData)theObject).supportsGroupByBeyondSelect() );
                break;
            case 310 :
                writeBoolean( ((DatabaseMetaData)theObject).supportsGroupByUnrelated() );
                break;
            case 311 :
                writeBoolean( ((DatabaseMetaData)theObject).supportsIntegrityEnhancementFacility() );
                break;
            case 312 :
                writeBoolean( ((DatabaseMetaData)theObject).supportsLikeEscapeClause() );
                break;
            case 313 :
                writeBoolean( ((DatabaseMetaData)theObject).supportsLimitedOuterJoins() );
                break;
            case 314 :
                writeBoolean( ((DatabaseMetaData)theObject).supportsMinimumSQLGrammar() );
                break;
            case 315 :
                writeBoolean( ((DatabaseMetaData)theObject).supportsMixedCaseIdentifiers() );
                break;
            case 316 :
                writeBoolean( ((DatabaseMetaData)theObject).supportsMixedCaseQuotedIdentifiers() );
                break;
            case 317 :
                writeBoolean( ((DatabaseMetaData)theObject).supportsMultipleResultSets() );
                break;
            case 318 :
                writeBoolean( ((DatabaseMetaData)theObject).supportsMultipleTransactions() );
                break;
            case 319 :
                writeBoolean( ((DatabaseMetaData)theObject).supportsNonNullableColumns() );
                break;
            case 320 :
                writeBoolean( ((DatabaseMetaData)theObject).supportsOpenCursorsAcrossCommit() );
                break;
            case 321 :
                writeBoolean( ((DatabaseMetaData)theObject).supportsOpenCursorsAcrossRollback() );
                break;
            case 322 :
                writeBoolean( ((DatabaseMetaData)theObject).supportsOpenStatementsAcrossCommit() );
                break;
            case 323 :
                writeBoolean( ((DatabaseMetaData)theObject).supportsOpenStatementsAcrossRollback() );
                break;
            case 324 :
                writeBoolean( ((DatabaseMetaData)theObject).supportsOrderByUnrelated() );
                break;
            case 325 :
                writeBoolean( ((DatabaseMetaData)theObject).supportsOuterJoins() );
                break;
            case 326 :
                writeBoolean( ((DatabaseMetaData)theObject).supportsPositionedDelete() );
                break;
            case 327 :
                writeBoolean( ((DatabaseMetaData)theObject).supportsPositionedUpdate() );
                break;
            case 328 :
                writeBoolean( ((DatabaseMetaData)theObject).supportsResultSetConcurrency( readInt(), readInt() ) );
                break;
            case 329 :
                writeBoolean( ((DatabaseMetaData)theObject).supportsResultSetType( readInt() ) );
                break;
            case 330 :
                writeBoolean( ((DatabaseMetaData)theObject).supportsSchemasInDataManipulation() );
                break;
            case 331 :
                writeBoolean( ((DatabaseMetaData)theObject).supportsSchemasInIndexDefinitions() );
                break;
            case 332 :
                writeBoolean( ((DatabaseMetaData)theObject).supportsSchemasInPrivilegeDefinitions() );
                break;
            case 333 :
                writeBoolean( ((DatabaseMetaData)theObject).supportsSchemasInProcedureCalls() );
                break;
            case 334 :
                writeBoolean( ((DatabaseMetaData)theObject).supportsSchemasInTableDefinitions() );
                break;
            case 335 :
                writeBoolean( ((DatabaseMetaData)theObject).supportsSelectForUpdate() );
                break;
            case 336 :
                writeBoolean( ((DatabaseMetaData)theObject).supportsStoredProcedures() );
                break;
            case 337 :
                writeBoolean( ((DatabaseMetaData)theObject).supportsSubqueriesInComparisons() );
                break;
            case 338 :
                writeBoolean( ((DatabaseMetaData)theObject).supportsSubqueriesInExists() );
                break;
            case 339 :
                writeBoolean( ((DatabaseMetaData)theObject).supportsSubqueriesInIns() );
                break;
            case 340 :
                writeBoolean( ((DatabaseMetaData)theObject).supportsSubqueriesInQuantifieds() );
                break;
            case 341 :
                writeBoolean( ((DatabaseMetaData)theObject).supportsTableCorrelationNames() );
                break;
            case 342 :
                writeBoolean( ((DatabaseMetaData)theObject).supportsTransactionIsolationLevel( readInt() ) );
                break;
            case 343 :
                writeBoolean( ((DatabaseMetaData)theObject).supportsTransactions() );
                break;
            case 344 :
                writeBoolean( ((DatabaseMetaData)theObject).supportsUnion() );
                break;
            case 345 :
                writeBoolean( ((DatabaseMetaData)theObject).supportsUnionAll() );
                break;
            case 346 :
                writeBoolean( ((DatabaseMetaData)theObject).updatesAreDetected( readInt() ) );
                break;
            case 347 :
                writeBoolean( ((DatabaseMetaData)theObject).usesLocalFilePerTable() );
                break;
            case 348 :
                writeBoolean( ((DatabaseMetaData)theObject).usesLocalFiles() );
                break;
    
            // Cancel runs on the statement of this request; the dispatch of this code happens on
            // this handler's own thread.
            case 401 :
                ((Statement)theObject).cancel();
                break;
    
            // Releases a statement: the number is removed first, then the matching counter is
            // lowered and the statement closed.
            case 404 : {
                Statement s = (Statement)theObject;
                session.statements.remove( objectNo );
                // The type checks go from the most specific down, because a CallableStatement is
                // also a PreparedStatement and would otherwise be counted wrongly.
                if( theObject instanceof JavaCommand ) {
                    session.javaCommandCount--;
                } else if( theObject instanceof CallableStatement ) {
                    session.callableStatementCount--;
                } else if( theObject instanceof PreparedStatement ) {
                    session.preparedStatementCount--;
                } else {
                    session.statementCount--;
                }
                s.close();
                if( session.openedCommands != null ) {
                    session.openedCommands.remove( s );
                }
                break;
            }
    
            // Both codes run Statement.execute; 405 takes client SQL and 430 takes the name of a
            // text command whose stored SQL is run instead.
            case 405 :
            case 430 : {
                Statement ss = (Statement)theObject;
                sql = readString();
                // 430 executes a text command by its name
                if( request == 430 ) {
                    Object command = server.getCommand( sql );
                    if( command == null ) {
                        throw new SQLException( "[JJServer] Command \'" + sql + "\' not found.", "S1000" );
                    } else if( command instanceof JavaCommandFactory ) {
                        throw new SQLException( "[JJServer] Command \'" + sql
                                                + "\' is a JavaCommand. The command name passed to this method must relate to a text command.",
                                                "S1000" );
                    }
                    session.currentCommand = sql;
                    // From here on sql holds the stored SQL, so statistics and openedCommands
                    // record the SQL text while currentCommand keeps the name.
                    sql = (String)command;
                } else {
                    if( server.getOnlyCommandMode() ) {
                        throw new SQLException( "[JJServer] The server accepts only commands.", "S1000" );
                    }
                    session.currentCommand = sql;
                }
                // The start time goes to recordExecution in a finally block, so failed executions
                // are timed and recorded as well.
                long t = System.currentTimeMillis();
                boolean hasRS;
                try {
                    hasRS = ss.execute( sql );
                } finally {
                    recordExecution( ss, sql, t );
                }
                // The answer is a flag and then either the registered result set or the update
                // count, mirroring Statement.execute.
                writeBoolean( hasRS );
                if( hasRS ) {
                    writeResultSet( ss.getResultSet() );
                } else {
                    writeInt( ss.getUpdateCount() );
                }
                if( session.openedCommands != null ) {
                    session.openedCommands.put( ss, sql );
                }
                break;
            }
    
            // Only a JavaCommand may run a batch in command-only mode; any other statement would
            // run client SQL.
            case 406 : {
                if( server.getOnlyCommandMode() && (!(theObject instanceof JavaCommand)) ) {
                    throw new SQLException( "[JJServer] The server accepts only commands.", "S1000" );
                }
                // The client sends the number of SQL strings and then the strings themselves,
                // which are all added before a single executeBatch.
                int l = readInt();
                Statement s = (Statement)theObject;
                for( int i = 0; i < l; i++ ) {
                    s.addBatch( readString() );
                }
                try {
                    int[] batchResult = s.executeBatch();
                    writeBoolean( true );
                    writeIntArray( batchResult, 0, batchResult.length );
                } catch( BatchUpdateException e ) {
                    writeBoolean( false );
                    int[] updateCounts = e.getUpdateCounts();
                    writeIntArray( updateCounts, 0, updateCounts.length );
                    writeString( e.getMessage() );
                    writeString( e.getSQLState() );
                    writeInt( e.getErrorCode() );
                }
                break;
            }
            // Same as 405 and 430 but via executeQuery; the result set is always registered and
            // sent, or -1 when the driver returns null.
            case 407 :
            case 431 : {
                Statement st = (Statement)theObject;
                sql = readString();
                // The statement is mapped to the name or SQL as received, and mapped again below
                // to the resolved SQL after the query ran.
                if( session.openedCommands != null ) {
                    session.openedCommands.put( st, sql );
                }
                if( request == 431 ) {
                    Object command = server.getCommand( sql );
                    if( command == null ) {
                        throw new SQLException( "[JJServer] Command \'" + sql + "\' not found.", "S1000" );
                    } else if( command instanceof JavaCommandFactory ) {
                        throw new SQLException( "[JJServer] Command \'" + sql
                                                + "\' is a JavaCommand. The command name passed to this method must relate to a text command.",
                                                "S1000" );
                    }
                    session.currentCommand = sql;
                    sql = (String)command;
                } else {
                    if( server.getOnlyCommandMode() ) {
                        throw new SQLException( "[JJServer] The server accepts only commands.", "S1000" );
                    }
                    session.currentCommand = sql;
                }
                long t = System.currentTimeMillis();
                ResultSet rx;
                try {
                    rx = st.executeQuery( sql );
                } finally {
                    recordExecution( st, sql, t );
                }
                writeResultSet( rx );
                if( session.openedCommands != null ) {
                    session.openedCommands.put( st, sql );
                }
                break;
            }
            // Runs executeUpdate and sends the changed row count as an int; 432 resolves a text
            // command name as in 430.
            case 408 :
            case 432 : {
                Statement su = (Statement)theObject;
                sql = readString();
                if( request == 432 ) {
                    Object command = server.getCommand( sql );
                    session.currentCommand = sql;
                    if( command == null ) {
                        throw new SQLException( "[JJServer] Command \'" + sql + "\' not found.", "S1000" );
                    } else if( command instanceof JavaCommandFactory ) {
                        throw new SQLException( "[JJServer] Command \'" + sql
                                                + "\' is a JavaCommand. The command name passed to this method must relate to a text command.",
                                                "S1000" );
                    }
                    sql = (String)command;
                } else {
                    if( server.getOnlyCommandMode() ) {
                        throw new SQLException( "[JJServer] The server accepts only commands.", "S1000" );
                    }
                    session.currentCommand = sql;
                }
                long t = System.currentTimeMillis();
                int changed;
                try {
                    changed = su.executeUpdate( sql );
                } finally {
                    recordExecution( su, sql, t );
                }
                writeInt( changed );
                if( session.openedCommands != null ) {
                    session.openedCommands.put( su, sql );
                }
                break;
            }
            // Moves to the next result of the statement and sends it in the same form as case 405.
            case 414 : {
                Statement si = (Statement)theObject;
                boolean b1 = si.getMoreResults();
                writeBoolean( b1 );
                if( b1 ) {
                    writeResultSet( si.getResultSet() );
                } else {
                    writeInt( si.getUpdateCount() );
                }
                break;
            }
    
            // SET-METHODEN, ACHTUNG es wird hier der Standard-Fall nach dem Setzen
            // einfach ausgeführt.
            case 421 :
                ((Statement)theObject).setCursorName( readString() );
                // The setters take no answer; after applying the value the next function code is
                // read and run on the same statement, so a setter must be followed by another
                // function, for example 424 with 100 and then 407.
                request = readShort();
                dispatch( theObject, request, objectNo );
                break;
            case 422 :
                ((Statement)theObject).setEscapeProcessing( readBoolean() );
                request = readShort();
                dispatch( theObject, request, objectNo );
                break;
            case 423 :
                ((Statement)theObject).setFetchDirection( readInt() );
                request = readShort();
                dispatch( theObject, request, objectNo );
                break;
            case 424 :
                ((Statement)theObject).setFetchSize( readInt() );
                request = readShort();
                dispatch( theObject, request, objectNo );
                break;
            case 425 :
                ((Statement)theObject).setMaxFieldSize( readInt() );
                request = readShort();
                dispatch( theObject, request, objectNo );
                break;
            case 426 :
                ((Statement)theObject).setMaxRows( readInt() );
                request = readShort();
                dispatch( theObject, request, objectNo );
                break;
            case 427 :
                ((Statement)theObject).setQueryTimeout( readInt() );
                request = readShort();
                dispatch( theObject, request, objectNo );
                break;
    
            // **************************************************************************************************
            // * ResultSet
            // *************************************************************************************************
            case 500 : {
                // writeRowStatus sends the success flag and, on success, the row number and the
                // full row.
                ResultSet sa = (ResultSet)theObject;
                writeRowStatus( sa.absolute( readInt() ), sa );
                break;
            }
            // Closes a result set: its own number is removed and the result set counter lowered
            // before the statement number follows.
            case 505 : {
                ResultSet sc = (ResultSet)theObject;
                session.statements.remove( objectNo );
                session.resultSetCount--;
                int st2 = readInt(); // the statement that created the ResultSet
                // A statement number other than -1 is only removed from the table; the statement
                // object itself is not closed by this case.
                if( st2 != -1 ) {
                    session.statements.remove( st2 );
                }
                // Close failures are swallowed because the numbers are already released and the
                // client expects no answer.
                try {
                    sc.close();
                } catch( Exception e ) {
                    // ignored
                }
                break;
            }
    
            // After deleteRow the answer is true, the current row number and, if the cursor still
            // stands on a row, its values.
            case 506 : {
                ResultSet sd = (ResultSet)theObject;
                sd.deleteRow();
                int row = sd.getRow();
                writeBoolean( true );
                writeInt( row );
                if( row > 0 ) { // a row is currently selected
                    writeRow( sd );
                }
                break;
            }
    
            // Moves to the insert row inside updateRowFromStream, fills the columns and inserts;
            // the cursor stays on the insert row until the client sends 578.
            case 572 : {
                ResultSet sd = (ResultSet)theObject;
                updateRowFromStream( sd, true );
                sd.insertRow();
                break;
            }
    
            case 575 :
                writeBoolean( ((ResultSet)theObject).isFirst() );
                break;
            case 576 :
                writeBoolean( ((ResultSet)theObject).isLast() );
                break;
            case 577 : {
                ResultSet se = (ResultSet)theObject;
                writeRowStatus( se.last(), se );
                break;
            }
    
            case 578 :
                ((ResultSet)theObject).moveToCurrentRow();
                break;
            // Sends the following rows in bulk until the result set ends or ten packets were
            // flushed, as writeRows explains.
            case 579 :
                writeRows( (ResultSet)theObject );
                break;
            // A true flag rewinds the cursor first, so the client can restart reading from the
            // first row; the answer is the next flag and the row if there is one.
            case 580 : {
                ResultSet sn = (ResultSet)theObject;
                boolean intend = readBoolean();
                if( intend )
                    sn.beforeFirst();
                boolean bx = sn.next();
                writeBoolean( bx );
                if( bx ) {
                    writeRow( sn );
                }
                break;
            }
            // A true flag places the cursor after the last row so that previous() lands on the
            // last row.
            case 581 : {
                ResultSet sp = (ResultSet)theObject;
                boolean intend = readBoolean();
                if( intend )
                    sp.afterLast();
                writeRowStatus( sp.previous(), sp );
                break;
            }
            // refreshRow reloads the current row from the database, and the answer always reports
            // success with the reloaded values.
            case 582 : {
                ResultSet si1 = (ResultSet)theObject;
                si1.refreshRow();
                writeRowStatus( true, si1 );
                break;
            }
            case 583 : {
                ResultSet si = (ResultSet)theObject;
                writeRowStatus( si.relative( readInt() ), si );
                break;
            }
            case 584 :
                writeBoolean( ((ResultSet)theObject).rowDeleted() );
                break;
            case 585 :
                writeBoolean( ((ResultSet)theObject).rowInserted() );
                break;
            case 586 :
                writeBoolean( ((ResultSet)theObject).rowUpdated() );
                break;
    
            case 587 :
                ((ResultSet)theObject).setFetchDirection( readInt() );
                break;
            case 588 :
                ((ResultSet)theObject).setFetchSize( readInt() );
                break;
    
            // Applies the column values sent by the client to the current row without moving to
            // the insert row, then writes them to the database.
            case 619 :
                updateRowFromStream( (ResultSet)theObject, false );
                ((ResultSet)theObject).updateRow();
                break;
            // Sends the values of one column for all rows not marked as deleted, then a -10 end
            // marker, and leaves the cursor where it was.
            case 630 : {
                ResultSet su1 = (ResultSet)theObject;
                int column = readInt();
                // getRow returns 0 both before the first and after the last row, so the after-last
                // case is stored as -1; for example row 5 becomes absolute(5) again, 0 becomes
                // beforeFirst().
                int rsTmp = su1.getRow();
                if( rsTmp == 0 && su1.isAfterLast() ) {
                    rsTmp = -1;
                }
                su1.beforeFirst();
                while( su1.next() ) {
                    boolean deleted;
                    try {
                        // Once the driver has failed on rowDeleted(), the flag skips the call so
                        // the exception is not thrown again for every row.
                        if( rowDeletedUnsupported )
                            deleted = false;
                        else
                            deleted = su1.rowDeleted();
                    } catch( Throwable t1 ) {
                        // the driver does not support rowDeleted()
                        deleted = false;
                        rowDeletedUnsupported = true;
                    }
                    if( !deleted )
                        writeObject( su1.getObject( column ) );
                }
                writeByte( (byte)-10 ); // end of rows
                // restore the previous cursor position
                if( rsTmp == 0 )
                    su1.beforeFirst();
                else if( rsTmp == -1 )
                    su1.afterLast();
                else
                    su1.absolute( rsTmp );
                break;
            }
    
            // Same scan as 630 but sends the values of all requested columns per row, in the order
            // of the column array; -10 cannot be taken for a value because writeObject uses other
            // type tags.
            case 631 : {
                ResultSet su1 = (ResultSet)theObject;
                int[] columns = readIntArray();
                int rsTmp = su1.getRow();
                if( rsTmp == 0 && su1.isAfterLast() ) {
                    rsTmp = -1;
                }
                su1.beforeFirst();
                while( su1.next() ) {
                    boolean deleted;
                    try {
                        if( rowDeletedUnsupported )
                            deleted = false;
                        else
                            deleted = su1.rowDeleted();
                    } catch( Throwable t1 ) {
                        // the driver does not support rowDeleted()
                        deleted = false;
                        rowDeletedUnsupported = true;
                    }
                    if( !deleted )
                        for( int i = 0; i < columns.length; i++ ) {
                            writeObject( su1.getObject( columns[i] ) );
                        }
                }
                writeByte( (byte)-10 ); // end of rows
                // restore the previous cursor position
                if( rsTmp == 0 )
                    su1.beforeFirst();
                else if( rsTmp == -1 )
                    su1.afterLast();
                else
                    su1.absolute( rsTmp );
                break;
            }
    
            // All these codes send a group of ResultSetMetaData attributes for every column in one
            // answer, chosen in writeMetaData.
            case 700 :
            case 701 :
            case 703 :
            case 707 :
            case 708 :
            case 709 :
            case 710 :
            case 711 :
            case 712 :
            case 713 :
            case 714 :
            case 715 :
            case 716 :
            case 717 :
            case 718 :
            case 719 :
            case 720 :
                writeMetaData( (ResultSetMetaData)theObject, request );
                break;
    
            // The client sends the number of parameter sets, the parameters per set and, for named
            // parameters, the command name used to find their positions.
            case 801 : {
                PreparedStatement pbstat = (PreparedStatement)theObject;
                int batchCount = readInt();
                int n = readInt();
                boolean named = readBoolean();
                if( named )
                    sql = readString();
                // Each parameter set is bound and added as one batch entry, so with 3 sets of 2
                // parameters six values are read and three entries added.
                for( int i = 0; i < batchCount; i++ ) {
                    bindParameters( pbstat, n, false, named, sql );
                    pbstat.addBatch();
                }
                try {
                    int[] BatchResult = pbstat.executeBatch();
                    writeBoolean( true );
                    writeIntArray( BatchResult, 0, BatchResult.length );
                } catch( BatchUpdateException e1 ) {
                    int[] UpdateCounts = e1.getUpdateCounts();
                    writeBoolean( false );
                    writeIntArray( UpdateCounts, 0, UpdateCounts.length );
                    writeString( e1.getMessage() );
                    writeString( e1.getSQLState() );
                    writeInt( e1.getErrorCode() );
                    return;
                }
                break;
            }
            // Binds the parameters and runs execute; the answer has the same form as case 405.
            case 802 : {
                PreparedStatement pstat = (PreparedStatement)theObject;
                int count = readInt();
                boolean named = readBoolean();
                if( named )
                    sql = readString();
                // The out-parameter part is skipped (false), so only parameter values are read
                // from the stream.
                bindParameters( pstat, count, false, named, sql );
                long t = System.currentTimeMillis();
                boolean hasRS;
                try {
                    hasRS = pstat.execute();
                } finally {
                    recordExecution( pstat, sql, t );
                }
                writeBoolean( hasRS );
                if( hasRS ) {
                    writeResultSet( pstat.getResultSet() );
                } else {
                    writeInt( pstat.getUpdateCount() );
                }
                break;
            }
            case 803 : {
                PreparedStatement pstat = (PreparedStatement)theObject;
                int count = readInt();
                boolean named = readBoolean();
                if( named )
                    sql = readString();
                bindParameters( pstat, count, false, named, sql );
                long t = System.currentTimeMillis();
                ResultSet r;
                try {
                    r = pstat.executeQuery();
                } finally {
                    recordExecution( pstat, sql, t );
                }
                writeResultSet( r );
                break;
            }
            case 804 : {
                PreparedStatement pstat = (PreparedStatement)theObject;
                int count = readInt();
                boolean named = readBoolean();
                if( named )
                    sql = readString();
                bindParameters( pstat, count, false, named, sql );
                long t = System.currentTimeMillis();
                try {
                    writeInt( pstat.executeUpdate() );
                } finally {
                    recordExecution( pstat, sql, t );
                }
                break;
            }
            // Functions 927 to 929 bind values and then read the out-parameter registrations; the
            // out values are sent after the normal result.
            case 927 : {
                CallableStatement call = (CallableStatement)theObject;
                int count = readInt();
                boolean named = readBoolean();
                if( named )
                    sql = readString();
                // index tells writeOutParameters which positions are out parameters and which SQL
                // type to read back.
                int[][] index = bindParameters( call, count, true, named, sql );
                long t = System.currentTimeMillis();
                boolean hasRS;
                try {
                    hasRS = call.execute();
                } finally {
                    recordExecution( call, sql, t );
                }
                writeBoolean( hasRS );
                if( hasRS ) {
                    writeResultSet( call.getResultSet() );
                } else {
                    writeInt( call.getUpdateCount() );
                }
                writeOutParameters( index, call );
                break;
            }
            case 928 : {
                CallableStatement call = (CallableStatement)theObject;
                int count = readInt();
                boolean named = readBoolean();
                if( named )
                    sql = readString();
                int[][] index = bindParameters( call, count, true, named, sql );
                long t = System.currentTimeMillis();
                try {
                    writeResultSet( call.executeQuery() );
                } finally {
                    recordExecution( call, sql, t );
                }
                writeOutParameters( index, call );
                break;
            }
            // As in case 406, only a JavaCommand may run an update through this path in
            // command-only mode.
            case 929 : {
                if( server.getOnlyCommandMode() && (!(theObject instanceof JavaCommand)) )
                    throw new SQLException( "[JJServer] The server accepts only commands.", "S1000" );
                CallableStatement call = (CallableStatement)theObject;
                int count = readInt();
                boolean named = readBoolean();
                if( named )
                    sql = readString();
                int[][] index = bindParameters( call, count, true, named, sql );
                long t = System.currentTimeMillis();
                try {
                    writeInt( call.executeUpdate() );
                } finally {
                    recordExecution( call, sql, t );
                }
                writeOutParameters( index, call );
                break;
            }
            // Blob/Clob Access-Methoden
            case 1000 : {
                // Sends bytes of a registered Blob starting at the 1-based position given by the
                // client; writeObject sent the number and length of this Blob before.
                long xpos = readLong();
                int xlength = readInt();
                writeBytes( ((Blob)theObject).getBytes( xpos, xlength ) );
                break;
            }
            // Sends part of a registered Clob as a string, starting at the 1-based position with
            // the requested number of characters.
            case 1001 : {
                long xpos = readLong();
                int xlength = readInt();
                writeString( ((Clob)theObject).getSubString( xpos, xlength ) );
                break;
            }
            // Searches the Clob for the string from the given position and sends the position
            // found as a long.
            case 1002 : {
                String key2 = readString();
                long position = readLong();
                writeLong( ((Clob)theObject).position( key2, position ) );
                break;
            }
            case 1003 : {
                byte[] key = readBytes();
                long xpos = readLong();
                writeLong( ((Blob)theObject).position( key, xpos ) );
                break;
            }
    
            // Releases a registered object such as a LOB handle by removing its number; the object
            // itself is not closed.
            case 1004 :
                session.statements.remove( objectNo );
                break;
            // Does nothing and answers nothing.
            case 32767 :
                break;
            // An unknown function code makes run close the session after the error has been sent,
            // because the rest of the stream can no longer be parsed.
            default :
                closeRequested = true;
                StringBuffer sb = new StringBuffer();
                // Builds a hex dump of the packet with the byte after readPos in brackets; bytes
                // 01 02 03 with readPos 0 give "1(2)3 ".
                for( int i1 = 0; i1 < readLimit; i1++ ) {
                    sb.append( Integer.toHexString( readBuffer[i1] & 0xFF ) );
                    if(i1 == readPos) sb.append('(');
                    else if(i1 == readPos + 1) sb.append(')');
                    else sb.append(' ');
                }
                if(session != null)
                    sb.append(", Session ID: " + session.sessionId);
                throw new SQLException( "Unexpected data received. Function: " + request  + ", Data: " + sb);
        }
    }

    /**
     * Builds "client name/address" for log messages; either part becomes "null" when the session
     * or socket address is not available.
     */
    String describeRemote() {
        String remoteIdentification = null;
        try {
            remoteIdentification = socket.getInetAddress().toString();
        } catch( Throwable e ) {
        }
        return ("" + ( session != null ? session.waitForClientName() : null ) + "/" + remoteIdentification);
    }

    /**
     * Keeps bytes 0 to 2 free for the length header and the status byte that flushPacket and the
     * error paths fill in.
     */
    private void beginResponse() {
        writePos = 3;
    }

    /**
     * Opens a session for a request with session id 0: reads the client key and connection
     * properties, connects to the database and answers either the new session id or an error. The
     * return value tells whether the connection was made; run goes on reading from the same socket
     * in both cases.
     */
    private boolean handleHandshake() throws IOException {
        // The object number carries no meaning in a handshake and is only consumed.
        readInt(); // object number
        int version = readShort();
        // The session must exist before the key is stored, because readString decodes every
        // character with session.xorKey.
        session = new ClientSession( server );
        Properties p = new Properties();
        session.xorKey = readInt();
        // The properties arrive as a count followed by name and value strings, already decoded
        // with the key read just before.
        int num = readInt();
        // client informations
        for( int i = 0; i < num; i++ ) {
            p.put( readString(), readString() );
        }
        String url = (String)p.get( "jj_url" );
        url = url.trim();
        // A version of -1 marks a client that talks over HTTP; such a client sends its name in the
        // next packet, while for a socket client a separate thread asks for it.
        if( version == (short)0xffff ) {
            session.overHttp = true;
            fillBuffer(); // the client name follows in the next packet
            // The client name arrives without the character key, so the key is set to 0 for this
            // one string and restored afterwards.
            int xorKey = session.xorKey;
            session.xorKey = 0;
            session.setClientName( readString() );
            session.xorKey = xorKey;
        } else {
            session.overHttp = false;
            // ask client for his address.
            new Thread( new ClientNameResolver( socket, session ), "ClientHostRequester" ).start();
        }
        beginResponse();
        JJServer.adjustActiveCount( true );
        try {
            // A URL without the "jdbc:" prefix names a user data source of the server; otherwise
            // the pool connects with the client properties, keyed by URL, user and password.
            if( !url.startsWith( "jdbc:" ) ) {
                if( server.getUDS( url ) == null ) {
                    throw new SQLException( "[JJServer] User data source \'" + url + "\' not found.", "IM002" );
                } else {
                    session.connection = server.getConnection( url );
                }
            } else {
                session.connection = server.connectionPool.connect( null, url, p, url + ';' + p.getProperty( "user" ) + ';' + p.getProperty( "password" ), null );
            }
            session.label = url.toLowerCase();
        } catch( SQLException e ) { // the connection could not be created
            // Status byte 1 tells the client that message and SQL state follow instead of a
            // session id.
            writeBuffer[2] = 1;
            writeString( e.getMessage() );
            writeString( e.getSQLState() );
            flushPacket( true );
            session.close( e.toString() );
            return false;
        }
        // The same id becomes the session id and the object number of the Connection, so the
        // client addresses connection functions with its session id.
        int id = JJServer.CLIENTS.insertNewKey( session );
        session.sessionId = id;
        if( server.isDebugEnabled() ) {
            server.logDebug( "New connection to "+describeRemote()+". Session ID " + id );
        }
        session.statements.put( id, session.connection );
        writeInt( id );
        flushPacket( true );
        // openedCommands is only created when debug is on at this point; every later use checks it
        // for null.
        if( server.isDebugEnabled() ) {
            session.openedCommands = new Hashtable();
        }
        if( server.isWarningEnabled() ) {
            server.logException( "new Session ID: " + id );
        }
        return true;
    }

    /**
     * Measures the run time of an execution, records it in the query statistics under the best
     * known SQL and logs executions that ran longer than the statement's query timeout. When sql
     * is null the SQL stored in openedCommands for this statement is used, and the Statement
     * itself is recorded only if nothing better is known.
     */
    private void recordExecution( Statement st, Object sql, long t ) throws SQLException {
        lastExecutionTime = (int)( System.currentTimeMillis() - t );
        if( sql == null && session.openedCommands != null ) {
            sql = session.openedCommands.get( st );
        }
        // A known SQL always replaces lastSql, while an unknown one only fills it when it is still
        // empty, so a plain statement does not hide the SQL recorded before.
        if( sql != null || lastSql == null ) {
            lastSql = sql == null ? st : sql;
        }
        server.getQueryStatisticsStore().recordExecution( lastSql, lastExecutionTime );
        // The timeout is given in seconds and the run time in milliseconds, so a 5 second timeout
        // logs an execution that took 7200 ms, and a timeout of 0 logs nothing.
        long queryTimeout = st.getQueryTimeout() * 1000;
        if( queryTimeout > 0 && lastExecutionTime > queryTimeout ) {
            server.logError( "executeQuery(" + server.getQueryStatisticsStore().describe( sql ) + ") run to long: "
                             + lastExecutionTime );
        }
    }

    // lese-Methoden

    private BigDecimal readBigDecimal() throws IOException {
        // The number arrives as its scale followed by the two's complement bytes of the unscaled
        // value, so scale 2 with bytes 04 D2 gives 1234 and thus 12.34.
        int i = readInt(); // the scale of the following number
        byte[] b = readBytes();
        return new BigDecimal( new BigInteger( b ), i );
    }

    // protocol reading ONLY 1 means true in all other cases returns false
    private boolean readBoolean() throws IOException {
        return readByte() == 1;
    }

    /**
     * A single byte only needs a new packet when the current one is used up.
     */
    private byte readByte() throws IOException {
        if( readLimit < readPos + 1 ) {
            fillBuffer();
        }
        return readBuffer[readPos++];
    }

    /**
     * Reads a length-prefixed byte array that may span several packets; -1 means null and other
     * negative lengths end the connection with an IOException.
     */
    private byte[] readBytes() throws IOException {
        int len = readInt();
        if( len == -1 ) {
            return null;
        }
        if( len < 0 ) {
            throw new IOException( "Invalid data length: " + len );
        }
        // the array grows with the data that really arrives
        byte[] data = new byte[Math.min( len, BUFFER_SIZE )];
        int pos = 0;
        while( pos < len ) {
            int toCopy = readLimit - readPos;
            if( toCopy <= 0 ) {
                fillBuffer();
                continue;
            }
            if( toCopy > len - pos ) {
                toCopy = len - pos;
            }
            // The target doubles but never passes len, so 10000 bytes give arrays of 4096, 8192
            // and 10000.
            if( pos + toCopy > data.length ) {
                byte[] larger = new byte[(int)Math.min( len, 2L * data.length )];
                System.arraycopy( data, 0, larger, 0, pos );
                data = larger;
            }
            System.arraycopy( readBuffer, readPos, data, pos, toCopy );
            pos += toCopy;
            readPos += toCopy;
        }
        return data;
    }

    /**
     * The eight bytes carry the IEEE bit pattern of the double, written by writeDouble in the same
     * order.
     */
    private double readDouble() throws IOException {
        return Double.longBitsToDouble( readLong() );
    }

    private float readFloat() throws IOException {
        return Float.intBitsToFloat( readInt() );
    }

    /**
     * Reads four bytes little-endian; if fewer than four are left, fillBuffer discards them and
     * reads the next packet, so an int must not be split across packets.
     */
    private int readInt() throws IOException {
        if( readLimit < readPos + 4 ) {
            fillBuffer();
        }
        // Bytes 01 00 00 00 give 1 and FF FF FF FF give -1, because the highest byte is shifted
        // with its sign.
        return ( readBuffer[readPos++] & 0xff ) + ( ( readBuffer[readPos++] & 0xff ) << 8 ) + ( ( readBuffer[readPos++] & 0xff ) << 16 )
               + ( readBuffer[readPos++] << 24 );
    }

    /**
     * Reads a count and that many ints, -1 meaning null; like readBytes, the array starts at most
     * 4096 long and doubles up to the count, so a large count needs that much real data.
     */
    private int[] readIntArray() throws IOException {
        int elements = readInt();
        if( elements == -1 )
            return null;
        if( elements < 0 ) {
            throw new IOException( "Invalid array length: " + elements );
        }
        int[] array = new int[Math.min( elements, BUFFER_SIZE )];
        for( int i = 0; i < elements; i++ ) {
            if( i == array.length ) {
                int[] larger = new int[(int)Math.min( elements, 2L * array.length )];
                System.arraycopy( array, 0, larger, 0, i );
                array = larger;
            }
            array[i] = readInt();
        }
        return array;
    }

    /**
     * Eight bytes little-endian; only the highest byte keeps its sign, so the result covers the
     * full long range.
     */
    private long readLong() throws IOException {
        if( readLimit < readPos + 8 ) {
            fillBuffer();
        }
        return ( readBuffer[readPos++] & 0xffL ) + ( ( readBuffer[readPos++] & 0xffL ) << 8 )
               + ( ( readBuffer[readPos++] & 0xffL ) << 16 ) + ( ( readBuffer[readPos++] & 0xffL ) << 24 )
               + ( ( readBuffer[readPos++] & 0xffL ) << 32 ) + ( ( readBuffer[readPos++] & 0xffL ) << 40 )
               + ( ( readBuffer[readPos++] & 0xffL ) << 48 ) + ( ( (long)readBuffer[readPos++] ) << 56 );
    }

    /**
     * Binds Count parameter values from the stream to pstat, then for callable statements reads
     * which parameters are out parameters and registers them. With named parameters each value is
     * preceded by its name: a JavaCommand receives it by name through setObject, any other
     * statement looks the name up in the server's parameter list for the command sql.
     */
    private int[][] bindParameters( PreparedStatement pstat, int Count, boolean advParameters, boolean named, String sql ) throws SQLException, IOException {
        Object[] namedCols = null;
        boolean isCommand = pstat instanceof JavaCommand;
        // The parameter list is found by the lowercased command name; without it no name can be
        // turned into a position, so the request fails.
        if( named && !isCommand ) {
            if( server.commandParameters != null )
                namedCols = (Object[])server.commandParameters.get( sql.toLowerCase() );
            if( namedCols == null ) {
                if( server.isDebugEnabled() ) {
                    server.logDebug( "Prepared command list:" );
                    if( server.commandParameters != null ) {
                        Enumeration enum2 = server.commandParameters.keys();
                        while( enum2.hasMoreElements() )
                            server.logDebug( enum2.nextElement() );
                    } else
                        server.logDebug( "null" );
                }
                throw new SQLException( "[JJServer] Prepared command \'" + sql + "\' with named parameters not found.", "S1000" );
            }
        }

        // Positions count from 1 as in JDBC; without names parameter s goes to position s.
        for( int s = 1; s <= Count; s++ ) {
            int pos = s; // position for prepared statements
            if( named ) {
                String name = readString(); // name of the parameter
                if( isCommand ) {
                    JavaCommand jCommand = (JavaCommand)pstat;
                    // The type tags are those of the positional switch below; tag 23 reads and
                    // drops its SQL type and falls through to set null, and an unknown tag binds
                    // nothing.
                    switch( readByte() ) {
                        case 23 :
                            readInt(); // the SQL type of the null value
                        case -1 :
                            jCommand.setObject( name, null );
                            continue;
                        case 10 :
                            jCommand.setObject( name, new Integer( readInt() ) );
                            continue;
                        case 11 :
                            jCommand.setObject( name, new Byte( readByte() ) );
                            continue;
                        case 12 :
                            jCommand.setObject( name, new Short( (short)readShort() ) );
                            continue;
                        case 13 :
                            jCommand.setObject( name, new Long( readLong() ) );
                            continue;
                        case 14 :
                            jCommand.setObject( name, new Float( readFloat() ) );
                            continue;
                        case 15 :
                            jCommand.setObject( name, new Double( readDouble() ) );
                            continue;
                        case 16 :
                            jCommand.setObject( name, readBigDecimal() );
                            continue;
                        case 17 :
                        case 29 :
                        case 30 :
                            jCommand.setObject( name, readString() );
                            continue;
                        case 18 :
                            jCommand.setObject( name, new Date( readLong() ) );
                            continue;
                        case 19 :
                            jCommand.setObject( name, new Time( readLong() ) );
                            continue;
                        case 20 :
                            jCommand.setObject( name, new Timestamp( readLong() ) );
                            continue;
                        case 21 :
                        case 26 :
                        case 27 :
                        case 28 :
                            jCommand.setObject( name, readBytes() );
                            continue;
                        case 22 :
                            jCommand.setObject( name, new Boolean( readBoolean() ) );
                            continue;
                        case 24 :
                            jCommand.setObject( name, new ByteArrayBlob( readBytes() ) );
                            continue;
                        case 25 :
                            jCommand.setObject( name, new StringClob( readString() ) );
                            continue;
                        default :
                            continue;
                    }
                }

                // A null name keeps the positional index; otherwise the name is compared
                // case-insensitively, so for parameter list (ID, NAME) the name "name" binds
                // position 2.
                if( name != null ) { // für PreparedStatements
                    int pos2;
                    for( pos2 = 0; pos2 < namedCols.length; pos2++ )
                        if( ((String)namedCols[pos2]).equalsIgnoreCase( name ) ) {
                            pos = pos2 + 1;
                            break;
                        }
                    if( pos2 == namedCols.length ) { // not found
                        if( server.isDebugEnabled() ) {
                            server.logDebug( sql + " parameter\'s list:" );
                            for( int i = 0; i < namedCols.length; i++ )
                                server.logDebug( namedCols[i] );
                        }
                        throw new SQLException( "[JJServer] Parameter \'" + name + "\' not found in prepared command \'" + sql + "\'.", "S1000" );
                    }
                }
            }

            // Each value starts with a type tag, for example 10 then four bytes for an int; tags
            // -10 and -1 bind null without a type.
            byte lType = readByte();
            switch( lType ) {
                case -10 :
                case -1 :
                    pstat.setObject( pos, null );
                    break;
                case 10 :
                    pstat.setInt( pos, readInt() );
                    break;
                case 11 :
                    pstat.setByte( pos, readByte() );
                    break;
                case 12 :
                    pstat.setShort( pos, (short)readShort() );
                    break;
                case 13 :
                    pstat.setLong( pos, readLong() );
                    break;
                case 14 :
                    pstat.setFloat( pos, readFloat() );
                    break;
                case 15 :
                    pstat.setDouble( pos, readDouble() );
                    break;
                case 16 :
                    pstat.setBigDecimal( pos, readBigDecimal() );
                    break;
                case 17 :
                case 29 :
                case 30 :
                    pstat.setString( pos, readString() );
                    break;
                case 18 :
                    pstat.setDate( pos, new Date( readLong() ) );
                    break;
                case 19 :
                    pstat.setTime( pos, new Time( readLong() ) );
                    break;
                case 20 :
                    pstat.setTimestamp( pos, new Timestamp( readLong() ) );
                    break;
                case 21 :
                    pstat.setBytes( pos, readBytes() );
                    break;
                case 22 :
                    pstat.setBoolean( pos, readBoolean() );
                    break;
                case 23 :
                    // Tag 23 carries the SQL type the driver needs for setNull.
                    pstat.setNull( pos, readInt() );
                    break;
                case 24 :
                    pstat.setBlob( pos, new ByteArrayBlob( readBytes() ) );
                    break;
                case 25 :
                    pstat.setClob( pos, new StringClob( readString() ) );
                    break;
                case 26 : {
                    byte[] b1 = readBytes();
                    // The stream tags send the whole content as a byte array; its length is the
                    // stream length passed to the driver.
                    pstat.setAsciiStream( pos, new ByteArrayInputStream( b1 ), b1.length );
                }
                    break;
                case 27 : {
                    byte[] b1 = readBytes();
                    pstat.setBinaryStream( pos, new ByteArrayInputStream( b1 ), b1.length );
                }
                    break;
                case 28 : {
                    byte[] b1 = readBytes();
                    pstat.setUnicodeStream( pos, new ByteArrayInputStream( b1 ), b1.length );
                }
                    break;
                default :
                    throw new IOException( "Invalid protocol data type:" + lType );
            }
        }
        int[][] index = null;
        if( advParameters ) {
            // [i][0] tells whether parameter i is an out parameter, [i][1] its SQL type
            index = new int[Count][2];
            CallableStatement call = (CallableStatement)pstat;
            for( int i = 0; i < Count; i++ ) {
                // One flag per parameter in position order; a true flag is followed by the SQL
                // type and a scale, where a negative scale registers without scale.
                boolean sonderVerarbeitung = readBoolean();
                index[i][0] = sonderVerarbeitung ? 1 : 0;
                if( sonderVerarbeitung ) {
                    index[i][1] = readInt();
                    int scale = readInt();
                    if( scale < 0 ) {
                        call.registerOutParameter( i + 1, index[i][1] );
                    } else {
                        call.registerOutParameter( i + 1, index[i][1], scale );
                    }
                }
            }
        }
        return index;
    }

    // write/read data
    private void fillBuffer() throws IOException {
        // Reads one incoming packet: a two-byte little-endian header whose low 14 bits give the
        // packet length including the header and whose bit 0x8000 marks that more packets follow,
        // then the payload into readBuffer.
        int read = 0;
        readPos = 0;
        while( read != 2 ) {
            int dataRead = inputStream.read( readBuffer, read, 2 - read );
            if( dataRead == -1 ) {
                throw new IOException( CLOSED_BY_CLIENT_MESSAGE );
            }
            read += dataRead;
        }
        // readLimit is set to 2 so readShort finds the header bytes at once and does not call
        // fillBuffer again.
        readLimit = 2;
        int ready = readShort();
        if( ( ready & 0x8000 ) == 0 ) {
            lastPacket = true;
        } else {
            lastPacket = false;
        }
        // The header counts itself, so header bytes 0A 80 mean ten bytes in total, eight bytes of
        // payload and more packets to come.
        readLimit = ( ready & 0x3fff ) - 2;
        if( readLimit > readBuffer.length ) {
            throw new IOException( "Connection closed. Wrong packet size." );
        }
        readPos = 0;
        read = 0;
        // Once a header has arrived, the payload must follow within ten seconds; run sets the wait
        // time for the next header again.
        socket.setSoTimeout( 10000 );
    
        while( read != readLimit ) {
            int dataRead = inputStream.read( readBuffer, read, readLimit - read );
            if( dataRead == -1 ) {
                throw new IOException( CLOSED_BY_CLIENT_MESSAGE );
            }
            read += dataRead;
        }
    }

    /**
     * Returns the two bytes little-endian as a signed short, so FF FF gives -1, the value run
     * treats as no function.
     */
    private int readShort() throws IOException {
        if( readLimit < readPos + 2 ) {
            fillBuffer();
        }
        return (short)( ( readBuffer[readPos++] & 0xff ) + ( readBuffer[readPos++] << 8 ) );
    }

    /**
     * Reads a character count, -1 meaning null, then two bytes per character XORed with the
     * session key; the buffer check runs per character, so a string may span packets but a
     * character may not.
     */
    private String readString() throws IOException {
        int length = readInt();
        if( length == -1 ) {
            return null;
        }
        if( length < 0 ) {
            throw new IOException( "Invalid string length: " + length );
        }
        StringBuffer ca = new StringBuffer( Math.min( length, BUFFER_SIZE ) );
        for( int i = 0; i < length; i++ ) {
            if( readLimit < readPos + 2 ) {
                fillBuffer();
            }
            // The cast to char keeps the low 16 bits, so with key 0 the bytes 41 00 give 'A'; the
            // sign of the high byte drops out in the cast.
            ca.append( (char)( ( ( readBuffer[readPos++] & 0xff ) + ( readBuffer[readPos++] << 8 ) ) ^ session.xorKey ) );
        }
        return ca.toString();
    }

    /**
     * Reads a count and that many strings, -1 meaning null, growing the array by doubling as
     * readIntArray does.
     */
    private String[] readStringArray() throws IOException {

        int elements = readInt();
        if( elements == -1 )
            return null;
        if( elements < 0 ) {
            throw new IOException( "Invalid array length: " + elements );
        }
        String[] array = new String[Math.min( elements, BUFFER_SIZE )];
        for( int i = 0; i < elements; i++ ) {
            if( i == array.length ) {
                String[] larger = new String[(int)Math.min( elements, 2L * array.length )];
                System.arraycopy( array, 0, larger, 0, i );
                array = larger;
            }
            array[i] = readString();
        }
        return array;
    }

    /**
     * Reads one tagged value per column in column order and applies it to the current row, or to
     * the insert row when insert is true; the caller then calls updateRow or insertRow. The tags
     * differ from bindParameters: -2 leaves a column unchanged, 24 is bytes and 25 is a string
     * here.
     */
    private void updateRowFromStream( ResultSet su, boolean insert ) throws SQLException, IOException {
        byte type;
        int k = su.getMetaData().getColumnCount();
        if( insert ) {
            su.moveToInsertRow();
        }
        for( int s = 1; s <= k; s++ ) {
            type = readByte();
            switch( type ) {
                case -2 : // column unchanged
                    break;
                case -1 :
                    su.updateObject( s, null );
                    break;
                case 10 :
                    su.updateInt( s, readInt() );
                    break;
                case 11 :
                    su.updateByte( s, readByte() );
                    break;
                case 12 :
                    su.updateShort( s, (short)readShort() );
                    break;
                case 13 :
                    su.updateLong( s, readLong() );
                    break;
                case 14 :
                    su.updateFloat( s, readFloat() );
                    break;
                case 15 :
                    su.updateDouble( s, readDouble() );
                    break;
                case 16 :
                    su.updateBigDecimal( s, readBigDecimal() );
                    break;
                case 17 :
                case 25 :
                case 30 :
                    su.updateString( s, readString() );
                    break;
                case 18 :
                    su.updateDate( s, new Date( readLong() ) );
                    break;
                case 19 :
                    su.updateTime( s, new Time( readLong() ) );
                    break;
                case 20 :
                    su.updateTimestamp( s, new Timestamp( readLong() ) );
                    break;
                case 21 :
                case 24 :
                    su.updateBytes( s, readBytes() );
                    break;
                case 22 :
                    su.updateBoolean( s, readBoolean() );
                    break;
                case 23 :
                    su.updateNull( s );
                    break;
                case 26 : {
                    byte[] b1 = readBytes();
                    su.updateAsciiStream( s, new ByteArrayInputStream( b1 ), b1.length );
                }
                    break;
                case 27 : {
                    byte[] b1 = readBytes();
                    su.updateBinaryStream( s, new ByteArrayInputStream( b1 ), b1.length );
                }
                    break;
                default :
                    throw new IOException( "Invalid protocol data type:" + type );
            }
        }
    }

    /**
     * Serves requests on this socket until the client closes, a fatal error occurs or a
     * Connection.close() request arrives from a socket client. Each pass reads one request batch,
     * answers all its requests in one response and updates the session; IO errors end the handler,
     * while SQL and runtime errors in a request only produce an error response.
     */
    public void run() {
        int sessionId = 0;
        boolean firstCall = true;
        try {
            while( true ) {
                // Detaches the pool thread from any session state left by the previous request
                // before the next one is read.
                SessionLocal.allRemoveThreadFromSession();
                lastPacket = true;
                // The first request must arrive within ten seconds; later ones may take up to the
                // server's idle timeout.
                socket.setSoTimeout( firstCall ? 10000 : server.inactiveTimeout );
                firstCall = false;
                fillBuffer();
                sessionId = readInt();
                // no session is set
                if( sessionId == 0 ) {
                    handleHandshake();
                    continue;
                }
                // Any registered session id is accepted here, which lets an HTTP client reach its
                // session again on a new connection.
                session = (ClientSession)JJServer.CLIENTS.get( sessionId );
                if( session == null ) {
                    String errorMessage = "[JJServer] Session ID " + sessionId + " not available.";
                    server.logException( errorMessage );
                    throw new IOException( errorMessage );
                }
                if( server.isDebugEnabled() ) {
                    server.logDebug( "Request from Session ID " + sessionId );
                }
                // Cleared so that a failure is logged with SQL of this request only.
                lastSql = null;
                try {
                    beginResponse();
                    do {
                        // A request is an object number and a function code; the connection itself
                        // is reached with the session id as object number.
                        int objectNo = readInt();
                        int f = readShort();
                        if( server.isDebugEnabled() ) {
                            server.logDebug( "Object:" + objectNo + " " + f );
                        }
                        if( f != -1 ) {
                            Object o = session.statements.get( objectNo );
                            if( o == null ) {
                                // These three functions can arrive for numbers already released,
                                // so they are answered without an object; any other function on an
                                // unknown number is an error.
                                switch( f ) {
                                    case 111 : // the object is closed, so isClosed() is true
                                        writeBoolean( true );
                                        break;
                                    case 404 :
                                        break;
                                    case 505 : // read only the additional data
                                        // The statement number of 505 is still consumed so the
                                        // next request starts at the right byte.
                                        readInt();
                                        break;
                                    default :
                                        String info = "\nPuffer:" + readLimit + " " + readPos + "\n";
                                        for( int i = 0; i < readLimit; i++ ) {
                                            info += Integer.toHexString( readBuffer[i] & 0xFF ) + " ";
                                        }
                                        throw new SQLException(
                                               "[JJServer] Required object "+objectNo+" is closed for function: "+f+" of Session "+sessionId+". "+info
                                              ,"IM007");
                                }
                            } else {
                                dispatch( o, f, objectNo );
                            }
                        }
                    } while( availableBytes() >= 6 || !lastPacket ); // at least an object number and a function follow
                    // push all data to net what is still inside the buffer
                    writeBuffer[2] = 0;
                    // All requests of the batch share one response; the client reads the answers
                    // in request order.
                    flushPacket( true );
                } catch( SQLException e ) {
                    server.logException( "Last SQL: '" + server.getQueryStatisticsStore().describe( lastSql ) + "'  running time: " + lastExecutionTime + " ms" );
                    server.logException( e );
                    // beginResponse drops data not yet sent; packets already flushed with the
                    // continuation bit are followed by this error packet.
                    beginResponse();
                    writeBuffer[2] = 1;
                    writeString( e.getMessage() );
                    writeString( e.getSQLState() );
                    flushPacket( true );
                } catch( RuntimeException e ) {
                    server.logException( e );
                    beginResponse();
                    writeBuffer[2] = 1;
                    // For runtime errors the client receives the full stack trace as message.
                    writeString( server.stackTraceToString( e ) );
                    writeString( "01000" );
                    flushPacket( true );
                }
                session.currentCommand = null;
                // Closing ends the socket only for a socket client; an HTTP client keeps the
                // socket and may send a new handshake.
                if( closeRequested ) {
                    session.close( "Connection.close()" );
                    if( !session.overHttp ) {
                        closeConnection();
                        break;
                    } else {
                        closeRequested = false;
                    }
                }
                session.lastUsed = System.currentTimeMillis();
                // An HTTP request must name its session again, so no session is kept between
                // requests.
                if( session.overHttp ) {
                    session = null;
                    sessionId = 0;
                }
            }
        } catch( Throwable t ) {
            String message;
            // IO failures other than timeouts mean the stream is unusable: the handler logs,
            // closes the socket and returns without closing the session.
            if( t instanceof IOException && !( t instanceof InterruptedIOException ) ) {
                // the connection is not stable or is already closed by the client
                if( t.getMessage() == CLOSED_BY_CLIENT_MESSAGE ) {
                    // Connection was closed by the client.
                    server.logDebug( t );
                } else {
                    server.logException( t );
                }
                closeConnection();
                return;
            }
            // A timeout gets a message naming the session and remote side and leaves the session
            // open; other throwables close the session.
            if( t instanceof IOException ) {
                message = new StringBuffer().append( "[JJServer] An error has occurred on Session " ).append( sessionId )
                .append( " connect to " ).append( describeRemote() ).append( ":\n" ).append( server.stackTraceToString( t ) ).toString();
            } else {
                message = new StringBuffer().append( "[JJServer] An error has occurred:\n" ).append( server.stackTraceToString( t ) )
                .append( "\n\tSession " ).append( sessionId ).append( " to " ).append( describeRemote() ).append( " will be closed." ).toString();
                if( session != null ) {
                    session.close( server.stackTraceToString( t ) );
                }
            }
            try {
                server.logException( message );
                // The client is told about the error only when a session is known; a failure while
                // sending is ignored because the socket is closed anyway.
                if( session != null ) {
                    beginResponse();
                    writeBuffer[2] = 1;
                    writeString( message );
                    writeString( "08S01" );
                    flushPacket( true );
                }
            } catch( Exception e2 ) {
            }
            closeConnection();
            return;
        }
    }

    /**
     * Sends writeBuffer as one packet whose header holds the length including the header, with bit
     * 0x8000 set for a continuation packet, then prepares the buffer for the next packet with
     * status 0.
     */
    private void flushPacket( boolean isFinal ) throws IOException {
        int sendeLaenge = writePos;
        // writePos is set to 0 so writeShort writes the header into bytes 0 and 1; for status plus
        // one int the header is 7.
        writePos = 0;
        writeShort( isFinal ? sendeLaenge : sendeLaenge | 0x8000 );
        outputStream.write( writeBuffer, 0, sendeLaenge );
        outputStream.flush();
        beginResponse();
        writeBuffer[2] = 0; // no error
        packetCount++;
    }

    // write data
    private void writeBigDecimal( BigDecimal bd ) throws IOException {
        // Sends the scale and the unscaled value as two's complement bytes: 12.34 gives scale 2
        // and 1234, 1.2E+3 gives scale -1 and 120, which readBigDecimal turns back into the same
        // values.
        int scale = bd.scale();
        writeInt( scale );
        writeBytes( bd.movePointRight( scale ).toBigInteger().toByteArray() );
    }

    /**
     * All fixed-size writers flush before the value so a value is never split across packets,
     * which the client relies on as the server does in its readers.
     */
    private void writeBoolean( boolean b ) throws IOException {
        if( writePos + 1 > BUFFER_SIZE ) {
            flushPacket( false );
        }
        writeBuffer[writePos++] = b ? (byte)1 : 0;
    }

    private void writeByte( byte b ) throws IOException {
        if( writePos + 1 > BUFFER_SIZE ) {
            flushPacket( false );
        }
        writeBuffer[writePos++] = b;
    }

    /**
     * Writes a length prefix, -1 for null, then copies the bytes in chunks that fill each packet;
     * with writePos 100 and 5000 bytes, 3996 go out in the first packet and 1004 into the next
     * after the three header bytes.
     */
    private void writeBytes( byte[] daten ) throws IOException {
        if( daten == null ) {
            writeInt( -1 );
            return;
        }
        int length = daten.length;
        writeInt( length );
        int toCopy;
        int pos = 0;
        // When writeInt has filled the buffer exactly, toCopy is 0 and the loop flushes before the
        // first real copy.
        toCopy = BUFFER_SIZE - writePos;
        while( pos < length ) {
            if( toCopy > length - pos ) {
                toCopy = length - pos;
            }
            System.arraycopy( daten, pos, writeBuffer, writePos, toCopy );
            pos += toCopy;
            writePos += toCopy;
            if( writePos >= BUFFER_SIZE ) {
                flushPacket( false );
                toCopy = BUFFER_SIZE - writePos;
            }
        }
    }

    private void writeDouble( double d ) throws IOException {
        writeLong( Double.doubleToLongBits( d ) );
    }

    private void writeFloat( float f ) throws IOException {
        writeInt( Float.floatToIntBits( f ) );
    }

    /**
     * Little-endian, the same byte order readInt expects, so 1 is sent as 01 00 00 00.
     */
    private void writeInt( int v ) throws IOException {
        if( writePos + 4 > BUFFER_SIZE ) {
            flushPacket( false );
        }
        writeBuffer[writePos++] = (byte)v;
        writeBuffer[writePos++] = (byte)( v >> 8 );
        writeBuffer[writePos++] = (byte)( v >> 16 );
        writeBuffer[writePos++] = (byte)( v >> 24 );
    }

    /**
     * Sends len - beg as count and then the elements from beg; every caller passes 0 and the array
     * length.
     */
    private void writeIntArray( int[] w, int beg, int len ) throws IOException {
        if( w == null ) {
            writeInt( -1 );
            return;
        }
        writeInt( len - beg );
        for( int i = beg; i < len; i++ ) {
            writeInt( w[i] );
        }
    }

    /**
     * Little-endian, matching readLong, and flushed before writing so the eight bytes stay in one
     * packet.
     */
    private void writeLong( long v ) throws IOException {
        if( writePos + 8 > BUFFER_SIZE ) {
            flushPacket( false );
        }
        writeBuffer[writePos++] = (byte)v;
        writeBuffer[writePos++] = (byte)( v >> 8 );
        writeBuffer[writePos++] = (byte)( v >> 16 );
        writeBuffer[writePos++] = (byte)( v >> 24 );
        writeBuffer[writePos++] = (byte)( v >> 32 );
        writeBuffer[writePos++] = (byte)( v >> 40 );
        writeBuffer[writePos++] = (byte)( v >> 48 );
        writeBuffer[writePos++] = (byte)( v >> 56 );
    }

    /**
     * Sends a value with a one-byte type tag followed by its data. The order of the checks
     * matters: java.sql.Date and Time are checked before java.util.Date, so a Timestamp or other
     * Date subclass gets tag 20, and a BigInteger under 64 bits goes as a long while larger ones
     * go as a decimal with scale 0.
     */
    private void writeObject( Object o ) throws SQLException, IOException {
        // each value is preceded by a type tag
        if( o == null ) {
            writeByte( (byte)-1 );
        } else if( o instanceof Integer ) {
            writeByte( (byte)10 );
            writeInt( ( (Integer)o ).intValue() );
        } else if( o instanceof Byte ) {
            writeByte( (byte)11 );
            writeByte( ( (Byte)o ).byteValue() );
        } else if( o instanceof Short ) {
            writeByte( (byte)12 );
            writeShort( ( (Short)o ).shortValue() );
        } else if( o instanceof Long ||
                   o instanceof BigInteger && ( (BigInteger)o ).bitLength() < 64 ) {
            writeByte( (byte)13 );
            writeLong( ( (Number)o ).longValue() );
        } else if( o instanceof Float ) {
            writeByte( (byte)14 );
            writeFloat( ( (Float)o ).floatValue() );
        } else if( o instanceof Double ) {
            writeByte( (byte)15 );
            writeDouble( ( (Double)o ).doubleValue() );
        } else if( o instanceof BigDecimal ) {
            writeByte( (byte)16 );
            writeBigDecimal( (BigDecimal)o );
        } else if( o instanceof BigInteger ) {
            writeByte( (byte)16 );
            writeBigDecimal( new BigDecimal( (BigInteger)o ) );
        } else if( o instanceof String ) {
            writeByte( (byte)17 );
            writeString( (String)o );
        } else if( o instanceof Date ) {
            writeByte( (byte)18 );
            writeLong( ( (Date)o ).getTime() );
        } else if( o instanceof Time ) {
            writeByte( (byte)19 );
            writeLong( ( (Time)o ).getTime() );
        } else if( o instanceof java.util.Date ) {
            writeByte( (byte)20 );
            writeLong( ( (java.util.Date)o ).getTime() );
        } else if( o instanceof byte[] ) {
            writeByte( (byte)21 );
            writeBytes( (byte[])o );
        } else if( o instanceof Boolean ) {
            writeByte( (byte)22 );
            writeBoolean( ( (Boolean)o ).booleanValue() );
        } else if( o instanceof Blob ) {
            // With lobToStream the whole Blob is sent as a byte array with tag 21, its length cut
            // to an int; otherwise it is registered and only its number and length are sent for
            // later reads with 1000 and 1003.
            if( server.isLobToStream() ) {
                int length = (int)( (Blob)o ).length();
                byte[] buffer = ( (Blob)o ).getBytes( 1L, length );
                writeByte( (byte)21 );
                writeBytes( buffer );
            } else {
                writeByte( (byte)24 );
                writeInt( session.statements.insertNewKey( o ) );
                writeLong( ( (Blob)o ).length() );
            }
        } else if( o instanceof Clob ) {
            // Same choice for a Clob: the full text as string tag 17, or a registered handle with
            // tag 25 and its length for later reads with 1001 and 1002.
            if( server.isLobToStream() ) {
                int length = (int)( (Clob)o ).length();
                String buffer = ( (Clob)o ).getSubString( 1L, length );
                writeByte( (byte)17 );
                writeString( buffer );
            } else {
                writeByte( (byte)25 );
                writeInt( session.statements.insertNewKey( o ) );
                writeLong( ( (Clob)o ).length() );
            }
        } else {
            throw new SQLException( "[JJServer] Unknown object of type: " + o.getClass().getName() + ".", "S1004" );
        }
    }

    /**
     * Sends the out parameters after execution in position order; positions not registered as out
     * are skipped, and every sent value starts with -1 for SQL null or 0 for a value. The value is
     * read with the getter for the registered SQL type; types not covered below are always sent as
     * null.
     */
    private void writeOutParameters( int[][] Status, CallableStatement call ) throws SQLException, IOException {
        int nSt = Status.length;
        // each out value is preceded by -1 for SQL NULL or 0 for a value
        for( int i = 1; i <= nSt; i++ ) {
            if( Status[i - 1][0] == 0 )
                continue;
            switch( Status[i - 1][1] ) {
                case Types.BIT :
                    boolean z = call.getBoolean( i );
                    // For primitive getters wasNull is the only way to tell SQL null from zero or
                    // false.
                    if( call.wasNull() ) {
                        writeByte( (byte)-1 );
                    } else {
                        writeByte( (byte)0 );
                        writeBoolean( z );
                    }
                    break;
                case Types.TINYINT :
                    byte b = call.getByte( i );
                    if( call.wasNull() ) {
                        writeByte( (byte)-1 );
                    } else {
                        writeByte( (byte)0 );
                        writeByte( b );
                    }
                    break;
                case Types.BIGINT :
                    long l = call.getLong( i );
                    if( call.wasNull() ) {
                        writeByte( (byte)-1 );
                    } else {
                        writeByte( (byte)0 );
                        writeLong( l );
                    }
                    break;
                case Types.LONGVARBINARY :
                case Types.VARBINARY :
                case Types.BINARY :
                    byte[] bx = call.getBytes( i );
                    if( bx == null ) {
                        writeByte( (byte)-1 );
                    } else {
                        writeByte( (byte)0 );
                        writeBytes( bx );
                    }
                    break;
                case Types.LONGVARCHAR :
                case Types.CHAR :
                case Types.VARCHAR :
                    String value = call.getString( i );
                    if( value == null ) {
                        writeByte( (byte)-1 );
                    } else {
                        writeByte( (byte)0 );
                        writeString( value );
                    }
                    break;
                case Types.NUMERIC : case Types.DECIMAL :
                    BigDecimal decimal = call.getBigDecimal( i );
                    if( decimal == null ) {
                        writeByte( (byte)-1 );
                    } else {
                        writeByte( (byte)0 );
                        writeBigDecimal( decimal );
                    }
                    break;
                case Types.INTEGER :
                    int i1 = call.getInt( i );
                    if( call.wasNull() ) {
                        writeByte( (byte)-1 );
                    } else {
                        writeByte( (byte)0 );
                        writeInt( i1 );
                    }
                    break;
                case Types.SMALLINT :
                    short sh = call.getShort( i );
                    if( call.wasNull() ) {
                        writeByte( (byte)-1 );
                    } else {
                        writeByte( (byte)0 );
                        writeShort( sh );
                    }
                    break;
                case Types.FLOAT : case Types.DOUBLE :
                    double d = call.getDouble( i );
                    if( call.wasNull() ) {
                        writeByte( (byte)-1 );
                    } else {
                        writeByte( (byte)0 );
                        writeDouble( d );
                    }
                    break;
                case Types.REAL :
                    float f = call.getFloat( i );
                    if( call.wasNull() ) {
                        writeByte( (byte)-1 );
                    } else {
                        writeByte( (byte)0 );
                        writeFloat( f );
                    }
                    break;
                case Types.DATE :
                    java.util.Date date = call.getDate( i );
                    if( date == null ) {
                        writeByte( (byte)-1 );
                    } else {
                        writeByte( (byte)0 );
                        writeLong( date.getTime() );
                    }
                    break;
                case Types.TIME :
                    date = call.getTime( i );
                    if( date == null ) {
                        writeByte( (byte)-1 );
                    } else {
                        writeByte( (byte)0 );
                        writeLong( date.getTime() );
                    }
                    break;
                case Types.TIMESTAMP :
                    date = call.getTimestamp( i );
                    if( date == null ) {
                        writeByte( (byte)-1 );
                    } else {
                        writeByte( (byte)0 );
                        writeLong( date.getTime() );
                    }
                    break;
                case Types.BLOB :
                    Blob blob = call.getBlob( i );
                    if( blob == null ) {
                        writeByte( (byte)-1 );
                    } else {
                        writeByte( (byte)0 );
                        // Out LOBs are always sent as handles, whatever lobToStream says.
                        writeInt( session.statements.insertNewKey( blob ) );
                        writeLong( blob.length() );
                    }
                    break;
                case Types.CLOB :
                    Clob clob = call.getClob( i );
                    if( clob == null ) {
                        writeByte( (byte)-1 );
                    } else {
                        writeByte( (byte)0 );
                        writeInt( session.statements.insertNewKey( clob ) );
                        writeLong( clob.length() );
                    }
                    break;
                default :
                    writeByte( (byte)-1 );
                    break;
            }
        }
    }

    /**
     * Registers a result set and its metadata in the session, sends both numbers, the column count
     * and per column name, label and type, and counts the result set; null is sent as -1. With
     * lobToStream, BLOB and CLOB columns are reported as LONGVARBINARY and LONGVARCHAR to match
     * how writeObject sends their values.
     */
    private void writeResultSet( ResultSet rs ) throws Exception {
        if( rs != null ) {
            writeInt( session.statements.insertNewKey( rs ) );
            ResultSetMetaData m = rs.getMetaData();
            writeInt( session.statements.insertNewKey( m ) );
            int columns = m.getColumnCount();
            writeInt( columns );
            for( int u = 1; u <= columns; u++ ) {
                writeString( m.getColumnName( u ) );
                writeString( m.getColumnLabel( u ) );
                int info = m.getColumnType( u );
                if( server.isLobToStream() ) {
                    // lobs are sent as streams
                    switch( info ) {
                        case Types.BLOB :
                            info = Types.LONGVARBINARY;
                            break;
                        case Types.CLOB :
                            info = Types.LONGVARCHAR;
                            break;
                    }
                }
                writeInt( info );
            }
            session.resultSetCount++;
        } else {
            writeInt( -1 );
        }
    }

    /**
     * Sends one group of attributes for every column; codes that share a group return the same
     * data, so the client can fill several attributes from one round trip.
     */
    private void writeMetaData( ResultSetMetaData md, int task ) throws SQLException, IOException {
        int nr2 = md.getColumnCount();
        switch( task ) {
            case 700 :
            case 710 :
                for( int i = 1; i <= nr2; i++ ) {
                    writeString( md.getCatalogName( i ) );
                    writeString( md.getSchemaName( i ) );
                }
                break;
            case 701 :
                for( int i = 1; i <= nr2; i++ ) {
                    String value = null;
                    // An Error from getColumnClassName is caught so the client receives null for
                    // that column instead of a failed request.
                    try {
                        value = md.getColumnClassName( i );
                    } catch( Error e ) {
                        // the driver does not implement this method
                    }
                    writeString( value );
                }
                break;
            case 703 :
            case 708 :
            case 709 :
                for( int i = 1; i <= nr2; i++ ) {
                    writeInt( md.getColumnDisplaySize( i ) );
                    writeInt( md.getPrecision( i ) );
                    writeInt( md.getScale( i ) );
                }
                break;
            case 707 :
            case 711 :
                for( int i = 1; i <= nr2; i++ ) {
                    writeString( md.getColumnTypeName( i ) );
                    writeString( md.getTableName( i ) );
                }
                break;
            case 712 :
            case 713 :
            case 714 :
            case 715 :
            case 716 :
            case 717 :
            case 718 :
            case 719 :
            case 720 :
                for( int i = 1; i <= nr2; i++ ) {
                    writeBoolean( md.isAutoIncrement( i ) );
                    writeBoolean( md.isCaseSensitive( i ) );
                    writeBoolean( md.isCurrency( i ) );
                    writeBoolean( md.isDefinitelyWritable( i ) );
                    writeInt( md.isNullable( i ) );
                    writeBoolean( md.isReadOnly( i ) );
                    writeBoolean( md.isSearchable( i ) );
                    writeBoolean( md.isSigned( i ) );
                    writeBoolean( md.isWritable( i ) );
                }
                break;
            default :
                throw new SQLException( "Unknown API Function " + task );
        }
    }

    /**
     * Sends all columns of the current row, each through writeObject with its type tag.
     */
    private void writeRow( ResultSet sd ) throws SQLException, IOException {
        int nCol = sd.getMetaData().getColumnCount();
        for( int i1 = 1; i1 <= nCol; i1++ ) {
            writeObject( sd.getObject( i1 ) );
        }
    }

    /**
     * On a failed move only false is sent, since there is no current row to report.
     */
    private void writeRowStatus( boolean rightPosition, ResultSet s ) throws SQLException, IOException {
        writeBoolean( rightPosition ); //flag if it successful positioned
        if( rightPosition ) {
            writeInt( s.getRow() ); // send row number
            writeRow( s );
        }
    }

    /**
     * Sends rows, each preceded by true, until the result ends with false or ten packets have been
     * flushed during this call; in the second case byte 2 follows so the client knows to ask
     * again. A row is always written whole before the count is checked, and the last partial
     * packet goes out with the final response.
     */
    private void writeRows( ResultSet sn ) throws SQLException, IOException {
        packetCount = 0;
        while( packetCount < 10 ) { // stop after ten sent packets
            boolean further = sn.next();
            writeBoolean( further );
            if( further ) {
                writeRow( sn );
            } else {
                return;
            }
        }
        writeByte( (byte)2 ); // more rows can follow
    }

    /**
     * Writes the low 16 bits little-endian; -1 becomes FF FF.
     */
    private void writeShort( int k ) throws IOException {
        if( writePos + 2 > BUFFER_SIZE ) {
            flushPacket( false );
        }
        writeBuffer[writePos++] = (byte)k;
        writeBuffer[writePos++] = (byte)( k >> 8 );
    }

    /**
     * Sends a character count, -1 for null, then each character XORed with the session key as two
     * bytes, mirroring readString; the session must be set before any string is written.
     */
    private void writeString( String s ) throws IOException {
        if( s == null ) {
            writeInt( -1 );
            return;
        }
        int l = s.length();
        writeInt( l );
        int i = 0;
        while( i < l ) {
            // The check runs per character, so a character is never split, while a long string
            // runs over several packets.
            if( writePos + 2 > BUFFER_SIZE ) {
                flushPacket( false );
            }
            int merker = s.charAt(i++)^session.xorKey;
            writeBuffer[writePos++] = (byte)merker;
            writeBuffer[writePos++] = (byte)( merker >> 8 );
        }
    }
}
