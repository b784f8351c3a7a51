/*
 * Implements a JDBC Connection that forwards each call as a request over a PacketSession to a
 * remote server, identified by a session id that the server returns during the constructor's
 * handshake. Callers borrow a PacketSession with acquireStream, write and read under that
 * session's monitor, and hand it back with release, so idleStreams works as a small pool shared by
 * all threads using the connection. The autoCommit and readOnly flags are cached locally, and the
 * metadata object is cached after its first fetch. After closeInternal sets closed, every later
 * acquireStream fails with SQLState 08S01, carrying the recorded close cause.
 */
package com.inet.jj.cli;

import java.io.PrintStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.util.concurrent.Executor;
import java.sql.NClob;
import java.sql.SQLClientInfoException;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Struct;

public class JJConnection implements Connection {

    /**
     * Primary session created by the constructor; acquireStream derives new sessions from it
     * whenever the idle pool is empty.
     */
    private final PacketSession stream;
    Properties connectionProperties;
    JJDriver driver;
    /**
     * Set only from the server's handshake reply; it stays 0 if the constructor fails before that
     * read, and closeInternal then skips the server-side close request.
     */
    final int sessionId;
    boolean closed;
    /**
     * Recorded by closeInternal and attached by checkOpen as the cause of the "connection is
     * closed" exception.
     */
    private Throwable closeCause;
    private JJDatabaseMetaData metaData;
    private boolean autoCommit = true;
    private boolean readOnly;

    /* This flag is set if "loglevel=Warning" is given in the URL properties.
     * If it is set, log messages are also printed to System.out.
     */
    private boolean logEnabled;
    /**
     * Duration of the handshake in milliseconds; closeInternal and isClosed add 1000 to it as the
     * time limit for their requests, so a 250 ms connect gives 1250.
     */
    final int connectMillis;

    /**
     * Handshake: an opening request (second argument -1 over HTTP, 0 over a socket), this object's
     * hash code as xorKey, the property count, then each key and value as strings; the reply is
     * the session id. Any failure closes the connection before rethrowing.
     */
    JJConnection(Object in, Properties props, Properties urlProperties, JJDriver driver) throws Throwable {
        try {
            long time = System.currentTimeMillis();
            this.connectionProperties = props;
            this.driver = driver;
            this.logEnabled = "warning".equalsIgnoreCase(urlProperties.getProperty("loglevel"));
            stream = new PacketSession(in, this);
            synchronized (stream) {
                stream.execute(0, in instanceof HttpStreamConnection ? -1 : 0);
                stream.writeInt((stream.xorKey = hashCode()));
                stream.writeInt(props.size());
                Enumeration e = props.keys();
                while (e.hasMoreElements()) {
                    String key = (String) e.nextElement();
                    stream.writeString(key);
                    stream.writeString(props.getProperty(key));
                }
                stream.sendWithRetry();
                sessionId = stream.readInt();
                if (JJDriver.isLogging()) {
                    JJDriver.log("Session ID:" + sessionId);
                }
            }
            // Puts the primary session into the idle pool so the first acquireStream can reuse it.
            release(stream);
            this.connectMillis = (int)(System.currentTimeMillis() - time);
        } catch (Throwable e) {
            close();
            throw e;
        }
    }

    private void checkOpen() throws SQLException {
        if (closed) {
            SQLException sqle = new SQLException("The connection is closed", "08S01");
            try {
                // initCause is invoked reflectively and any failure is swallowed, so the exception
                // is still thrown without a cause when the call cannot be made.
                sqle.getClass().getMethod("initCause", Throwable.class)
                        .invoke(sqle, closeCause);
            } catch (Throwable e) { // initCause is called by reflection; failures are ignored
            }
            throw sqle;
        }
    }

    public void clearWarnings() throws SQLException {
    }

    public void close() {
        // The toString override prints only the message, so the cause reads as plain text in a
        // stack trace instead of with an anonymous class name.
        closeInternal(new Throwable("Because Connection.close() was called.") {
            public String toString() {
                String m = getLocalizedMessage();
                return m != null ? m : "";
            }
        });
    }

    /**
     * Idempotent: a second call returns at once, and the first cause stays recorded. Errors from
     * the close request are swallowed so that local cleanup always runs.
     */
    void closeInternal(Throwable cause) {
        if (closed) {
            return;
        }
        closeCause = cause;
        if(sessionId != 0) {
            if (JJDriver.isLogging()) {
                JJDriver.log("Connection.close()");
            }
            try {
                PacketSession localStream = acquireStream();
                synchronized (localStream) {
                    localStream.sendRequest(sessionId, 101, connectMillis + 1000);
                    // Set while the request is still pending, so other threads calling checkOpen
                    // fail from this point on instead of starting new requests.
                    closed = true;
                    localStream.sendWithRetry();
                }
            } catch (Exception e) {}
        }
        closed = true;
        // closes the open streams in the background
        Thread t = new Thread("Konnekter Close") {
            public void run() {
                for (int i = 0; i < openStreams.size(); i++) {
                    PacketSession localStream = (PacketSession)openStreams.elementAt(i);
                    synchronized(localStream) {
                        localStream.close();
                    }
                }
            }
        };
        t.setPriority(Thread.NORM_PRIORITY);
        t.setDaemon(true);
        t.start();
    }

    /**
     * Same pattern as the other server calls: borrow a session, write the request code and its
     * arguments under the session's monitor, send, read any reply, and return the session in
     * finally even when an exception is thrown.
     */
    public void commit() throws SQLException {
        PacketSession localStream = acquireStream();
        try {
            synchronized (localStream) {
                localStream.execute(sessionId, 102);
                localStream.sendWithRetry();
            }
        } finally {
            release(localStream);
        }
    }

    /**
     * Counts requests in progress and stamps the time, both under the idleStreams monitor;
     * isClosed reads the two values to skip its server probe while the connection is busy or was
     * just used.
     */
    void adjustUse(boolean acquire) {
        synchronized (idleStreams) {
            useCount += acquire ? 1 : -1;
            lastUsedTime = System.currentTimeMillis();
        }
    }

    public Statement createStatement() throws SQLException {
        if (JJDriver.isLogging()) {
            JJDriver.log("Connection.createStatement()");
        }
        return new JJStatement(this);
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        if (JJDriver.isLogging()) {
            JJDriver.log("Connection.createStatement(" + resultSetType + ", " + resultSetConcurrency + ")");
        }
        return new JJStatement(this,
                resultSetType, resultSetConcurrency
        );
    }

    /**
     * Makes sure the server session is released when the object is collected without being closed.
     */
    public void finalize() {
        close();
    }

    /**
     * Pool of sessions ready for reuse, used like a stack; its monitor also guards useCount and
     * lastUsedTime.
     */
    final Vector idleStreams = new Vector();
    final Vector openStreams = new Vector();

    /**
     * Adds one session only when the pool is empty; a failure to create it is ignored, and
     * acquireStream later makes one on demand.
     */
    void addIdleStream() {
        if (idleStreams.size() == 0) {
            try {
                idleStreams.addElement(new PacketSession(stream));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Closed sessions are dropped rather than pooled, and the contains check keeps a session that
     * is released twice from appearing twice in the pool.
     */
    void release(PacketSession localStream) {
        if (localStream.isClosed()) {
            return;
        }
        synchronized (idleStreams) {
            if (!idleStreams.contains(localStream)) {
                idleStreams.addElement(localStream);
            }
        }
    }

    /**
     * Returns the cached flag without a server request; setAutoCommit updates it only after the
     * server accepted the change.
     */
    public boolean getAutoCommit() throws SQLException {
        return autoCommit;
    }

    /**
     * Returns the default time zone's offset minus the given calendar's offset at that instant, in
     * milliseconds, with DST included on both sides. Example: calendar in GMT and a default zone
     * one hour ahead without DST gives 0 + 3600000 = 3600000. The passed calendar is left set to
     * the given date.
     */
    static int zoneOffsetDiff(Date date, Calendar gmTimezone) {
        gmTimezone.setTime(date);
        int oldOffset = -gmTimezone.get(Calendar.ZONE_OFFSET) - gmTimezone.get(Calendar.DST_OFFSET);
        gmTimezone = Calendar.getInstance();
        gmTimezone.setTime(date);
        int newOffset = gmTimezone.get(Calendar.ZONE_OFFSET) + gmTimezone.get(Calendar.DST_OFFSET);
        return oldOffset + newOffset;
    }

    public String getCatalog() throws SQLException {
        PacketSession localStream = acquireStream();
        try {
            synchronized (localStream) {
                localStream.execute(sessionId, 106);
                localStream.sendWithRetry();
                return localStream.readString();
            }
        } finally {
            release(localStream);
        }
    }

    public String getClientHostName() throws SQLException {
        PacketSession localStream = acquireStream();
        try {
            synchronized (localStream) {
                localStream.execute(sessionId, 128);
                localStream.sendWithRetry();
                return localStream.readString();
            }
        } finally {
            release(localStream);
        }
    }

    /**
     * The server is asked only on the first call; later calls return the cached object, but they
     * still borrow and return a session.
     */
    public DatabaseMetaData getMetaData() throws SQLException {
        PacketSession localStream = acquireStream();
        try {
            if (metaData == null) {
                synchronized (localStream) {
                    localStream.execute(sessionId, 107);
                    localStream.sendWithRetry();
                    metaData = new JJDatabaseMetaData(localStream.readInt(), JJConnection.this);
                }
            }
            return metaData;
        } finally {
            release(localStream);
        }
    }

    /**
     * Fails with 08S01 if the connection is closed. When the pool holds at most one session, a
     * thread waiting on the pool's monitor is woken. An empty pool gets a new session built from
     * the primary one; otherwise the most recently released session is taken.
     */
    PacketSession acquireStream() throws SQLException {
        checkOpen();
        synchronized (idleStreams) {
            int size = idleStreams.size();
            if (size <= 1) {
                idleStreams.notify();
            }
            if (size <= 0) {
                try {
                    PacketSession localStream = stream;
                    // Checked again inside the lock, because another thread may have closed the
                    // connection after the first check.
                    checkOpen();
                    return new PacketSession(localStream);
                } catch (Exception e) {
                    // Session creation errors are wrapped as SQLException with SQLState 08S01
                    // (Error subclasses are rethrown by toSqlException).
                    throw JJDriver.toSqlException(e, "08S01");
                }
            }
            return (PacketSession)idleStreams.remove(idleStreams.size() - 1);
        }
    }

    public int getTransactionIsolation() throws SQLException {
        PacketSession localStream = acquireStream();
        try {
            synchronized (localStream) {
                localStream.execute(sessionId, 108);
                localStream.sendWithRetry();
                return localStream.readInt();
            }
        } finally {
            release(localStream);
        }
    }

    /**
     * Each unsupported JDBC feature throws SQLException with SQLState IM001 instead of returning a
     * default value.
     */
    public Map getTypeMap() throws SQLException {
        throw new SQLException("[JJDriver] Driver does not support this function.",
                "IM001");
    }

    /**
     * No warnings are tracked, so null is returned and clearWarnings does nothing.
     */
    public SQLWarning getWarnings() throws SQLException {
        return null;
    }

    private long lastUsedTime;
    private int useCount;

    /**
     * Returns false without a server round trip while a request is in progress or within 500 ms of
     * the last use. Otherwise it asks the server, closes locally if the server reports the session
     * gone, and treats any failure of the probe as closed.
     */
    public boolean isClosed() {
        if (closed) {
            return true;
        }
        try {
            PacketSession localStream;
            synchronized (idleStreams) {
                if (useCount > 0 || lastUsedTime + 500 > System.currentTimeMillis()) {
                    return false;
                }
                // Borrowed while holding the pool lock, so the busy check and the borrow happen as
                // one step.
                localStream = acquireStream();
            }
            boolean isClosed;
            synchronized (localStream) {
                localStream.sendRequest(sessionId, 111, connectMillis + 1000);
                localStream.sendWithRetry();
                isClosed = localStream.readBoolean();
            }
            release(localStream);
            if (isClosed) {
                close();
            }
            return isClosed;
        } catch (Throwable e) {
            e.printStackTrace();
            close();
            return true;
        }
    }

    public boolean isReadOnly() throws SQLException {
        return readOnly;
    }

    /**
     * True when the URL requested loglevel=warning or a DriverManager log stream is set, which are
     * the two targets that log writes to.
     */
    boolean isLogEnabled() {
        return logEnabled || DriverManager.getLogStream() != null;
    }

    public String nativeSQL(String sql) throws SQLException {
        PacketSession localStream = acquireStream();
        try {
            synchronized (localStream) {
                localStream.execute(sessionId, 113);
                localStream.writeString(sql);
                localStream.sendWithRetry();
                return localStream.readString();
            }
        } finally {
            release(localStream);
        }
    }

    /**
     * Date values pass through unchanged. A string is trimmed and tried as Timestamp, then
     * java.sql.Date, then Time; the full timestamp format is tried first because the date-only and
     * time-only parsers reject it. Anything else fails with SQLState 22008.
     */
    static Object toDate(Object value) throws SQLException {
        if (value instanceof Date) {
            return value;
        }
        if (!(value instanceof String)) {
            throw new SQLException("[JJDriver] Object '" + value + "' can not be converted into date/time.", "22008");
        }
        String s = ((String)value).trim();
        try {
            return Timestamp.valueOf(s);
        } catch (Exception e) {
        }
        try {
            return java.sql.Date.valueOf(s);
        } catch (Exception e) {
        }
        try {
            return Time.valueOf(s);
        } catch (Exception e) {
        }
        throw new SQLException("[JJDriver] Object '" + value + "' can not be converted into date/time.", "22008");
    }

    public CallableStatement prepareCall(String sql) throws SQLException {
        if (JJDriver.isLogging()) {
            JJDriver.log("Connection.prepareCall(" + sql + ")");
        }
        return new JJCallableStatement(sql, this);
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        if (JJDriver.isLogging()) {
            JJDriver.log("Connection.prepareCall(" + sql + ", " + resultSetType + ", " + resultSetConcurrency + ")");
        }
        return new JJCallableStatement(sql, this, resultSetType, resultSetConcurrency);
    }

    /**
     * The mode is passed through to the statement unchanged; the prepareCommand variants do the
     * same for prepared statements.
     */
    public CallableStatement prepareCallCommand(String sql, int mode) throws SQLException {
        if (JJDriver.isLogging()) {
            JJDriver.log("Connection.prepareCallCommand(" + sql + ")");
        }
        return new JJCallableStatement(sql, mode, this);
    }

    public CallableStatement prepareCallCommand(String sql, int mode, int resultSetType, int resultSetConcurrency) throws SQLException {
        if (JJDriver.isLogging()) {
            JJDriver.log("Connection.prepareCallCommand( " + sql + ", " + mode + ", " + resultSetType + ", " + resultSetConcurrency + ")");
        }
        return new JJCallableStatement(sql, mode, this, resultSetType, resultSetConcurrency);
    }

    public PreparedStatement prepareCommand(String sql, int mode) throws SQLException {
        if (JJDriver.isLogging()) {
            JJDriver.log("Connection.prepareCommand(" + sql + ", " + mode + ")");
        }
        return new JJPreparedStatement(sql, mode, this);
    }

    public PreparedStatement prepareCommand(String sql, int mode, int resultSetType, int resultSetConcurrency) throws SQLException {
        if (JJDriver.isLogging()) {
            JJDriver.log("Connection.prepareCommand(" + sql + ", " + resultSetType + ", " + resultSetConcurrency + ")");
        }
        return new JJPreparedStatement(sql, mode, this, resultSetType, resultSetConcurrency);
    }

    public PreparedStatement prepareStatement(String sql) throws SQLException {
        if (JJDriver.isLogging()) {
            JJDriver.log("Connection.prepareStatement(" + sql + ")");
        }
        return new JJPreparedStatement(sql,
                this
        );
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        if (JJDriver.isLogging()) {
            JJDriver.log("Connection.prepareStatement(" + sql + ", " + resultSetType + ", " + resultSetConcurrency + ")");
        }
        return new JJPreparedStatement(sql,
                this,
                resultSetType, resultSetConcurrency
        );
    }

    public void rollback() throws SQLException {
        PacketSession localStream = acquireStream();
        try {
            synchronized (localStream) {
                localStream.execute(sessionId, 118);
                localStream.sendWithRetry();
            }
        } finally {
            release(localStream);
        }
    }

    /**
     * The local flag changes only after sendWithRetry returns, so a failed request leaves
     * getAutoCommit reporting the old value.
     */
    public void setAutoCommit(boolean autoCommit) throws SQLException {
        PacketSession localStream = acquireStream();
        try {
            synchronized (localStream) {
                localStream.execute(sessionId, 119);
                localStream.writeBoolean(autoCommit);
                localStream.sendWithRetry();
            }
            this.autoCommit = autoCommit;
        } finally {
            release(localStream);
        }
    }

    public void setCatalog(String catalog) throws SQLException {
        PacketSession localStream = acquireStream();
        try {
            synchronized (localStream) {
                localStream.execute(sessionId, 120);
                localStream.writeString(catalog);
                localStream.sendWithRetry();
            }
        } finally {
            release(localStream);
        }
    }

    /**
     * Like setAutoCommit, the cached flag is updated only after the server accepted the new value.
     */
    public void setReadOnly(boolean readOnly) throws SQLException {
        PacketSession localStream = acquireStream();
        try {
            synchronized (localStream) {
                localStream.execute(sessionId, 121);
                localStream.writeBoolean(readOnly);
                localStream.sendWithRetry();
            }
            this.readOnly = readOnly;
        } finally {
            release(localStream) ;
        }
    }

    public void setTransactionIsolation(int level) throws SQLException {
        PacketSession localStream = acquireStream();
        try {
            synchronized (localStream) {
                localStream.execute(sessionId, 122);
                localStream.writeInt(level);
                localStream.sendWithRetry();
            }
        } finally {
            release(localStream);
        }
    }

    public void setTypeMap(Map map) throws SQLException {
        throw new SQLException(
                "[JJDriver] Driver does not support this function.",
                "IM001"
        );
    }

    /**
     * A single timestamp is taken first, so both outputs show the same time for one message.
     */
    void log(String message) {
        Timestamp time = new Timestamp(System.currentTimeMillis());
        if (logEnabled) {
            System.out.print(time);
            System.out.print(' ');
            System.out.println(message);
        }
        PrintStream stream = DriverManager.getLogStream();
        if(stream != null) {
            stream.print(time);
            stream.print(' ');
            stream.println(message);
        }
    }

    /**
     * Wrapping is not supported, so even isWrapperFor throws IM001 instead of returning false.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
    }

    public void setHoldability(int holdability) throws SQLException {
        throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
    }

    public int getHoldability() throws SQLException {
        throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
    }

    public Savepoint setSavepoint() throws SQLException {
        throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
    }

    public Savepoint setSavepoint(String name) throws SQLException {
        throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
    }

    public void rollback(Savepoint savepoint) throws SQLException {
        throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
    }

    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
    }

    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
    }

    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
    }

    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
    }

    public Clob createClob() throws SQLException {
        throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
    }

    public Blob createBlob() throws SQLException {
        throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
    }

    public NClob createNClob() throws SQLException {
        throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
    }

    public SQLXML createSQLXML() throws SQLException {
        throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
    }

    public boolean isValid(int timeout) throws SQLException {
        throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
    }

    /**
     * SQLClientInfoException is required by the interface signature here; it carries the same
     * IM001 state as the other unsupported methods.
     */
    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        throw new SQLClientInfoException("[JJDriver] Driver does not support this function.", "IM001", null);
    }

    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        throw new SQLClientInfoException("[JJDriver] Driver does not support this function.", "IM001", null);
    }

    public String getClientInfo(String name) throws SQLException {
        throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
    }

    public Properties getClientInfo() throws SQLException {
        throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
    }

    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
    }

    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
    }

    public void setSchema(String schema) throws SQLException {
        throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
    }

    public String getSchema() throws SQLException {
        throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
    }

    public void abort(Executor executor) throws SQLException {
        throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
    }

    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
    }

    public int getNetworkTimeout() throws SQLException {
        throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
    }
}
