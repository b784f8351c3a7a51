package com.inet.jj.srv;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * Class to add features like data sources and commands for an opened JJServer.
 */
public class JJServer implements Runnable {
    /**
     * Expiry date of the license, null if the license does not expire.
     */
    private static final Date EXPIRY_DATE = null;

    /**
     * License text appended to the expiry message, null if no license check is done.
     */
    private static final String LICENSE_TEXT = null;

    /**
   * Constant for fatal logging only.
   */
    public static final int LOG_FATAL             = 0;
	
    /**
     * Constant for warning logging.
     */
    public static final int LOG_WARNING           = 1;
	
    /**
     * Constant for info logging.
     */
    public static final int LOG_INFO              = 2;
	
    /**
     * Constant for debug logging.
     */
    public static final int LOG_DEBUG             = 3;
	
	/* connected client sessions */
	static final CustomHashtable CLIENTS = new CustomHashtable();	

    private final int port;
    private final ClassLoader classLoader;
    private ServerSocket serverSocket;
    private volatile boolean stopped;
    /**
     * Client inactivity timeout in milliseconds.
     */
    int inactiveTimeout = 900000; // 15 minutes
    private PrintStream logStream = System.out;
    private int logLevel = LOG_WARNING;
    private Hashtable dataSources;
    ConnectionPool connectionPool = new ConnectionPool();
    private Hashtable commands;
    Hashtable commandParameters;
    private boolean onlyCommandMode;
    /**
     * if true a blob or clob is sent as stream
     */
    private boolean lobToStream;

    private static final String SERVER_NAME = "i-net KONNEKTER(server) 2.23.01";
    static int activeCount;
    
    private ClientObserver housekeeper;
    private LogSink queryStatistics = new LogSink();
    
    /**
     * Create an instance of JJServer listening on port 9876.
     */
    public JJServer() {
    	this(9876, null);
    }

    /**
     * Creates an instance of the server. Use methods to configure all required values.
     * 
     * @param port    the listening port
     */
    public JJServer( int port ) {
    	this(port, null);
    }
    
    public JJServer(int port, ClassLoader classLoader) {
    	this.port = port;  
    	this.classLoader = classLoader;
    }

    /**
     * Starts a server on the port given as the first argument, 9876 without one.
     */
    public static void main( String[] args ) throws Exception {
        new JJServer( args.length > 0 ? Integer.parseInt( args[0] ) : 9876 ).start();
    }

    /**
     * Add an external Java command to the server.
     * @param name name for <code>prepareRequest</code>
     * @param factory the new JavaCommand
     * @return previous assigned object
     */
    public Object addCommand( String name, JavaCommandFactory factory ) {
        // commands and commandParameters are created and cleared together; removeCommand and
        // parseCommandParameters rely on one being non-null whenever the other is.
        if( commands == null ) {
            commands          = new Hashtable();
            commandParameters = new Hashtable();
        }
        // Names are lower-cased here and in every lookup, so command names are case-insensitive. A
        // null name throws NullPointerException.
        return commands.put( name.toLowerCase(), factory );
    }

    /**
     * Add an external SQL command to the server.
     * @param name name for <code>prepareRequest</code>
     * @param command the SQL command as '?' parameter string.
     * @return previous assigned object
     */
    public Object addCommand( String name, String command ) {
        if( commands == null ) {
            commands          = new Hashtable();
            commandParameters = new Hashtable();
        }
        // The new text is parsed again on its next use.
        commandParameters.remove( name.toLowerCase() );
        return commands.put( name.toLowerCase(), command );
    }

    /**
     * Add a new user data source to the server.
     * @param name name for <code>prepareRequest</code>
     * @param url JDBC URL of the data source
     * @param driver the class name of the driver, may be null
     * @return previous assigned object
     */
    public Properties addUDS( String name, String driver, String url ) {
    	return addUDS(name, driver, url, null);
    }
    
    /**
     * Add a new user data source to the server.
     * @param name    name for <code>prepareRequest</code>
     * @param url      JDBC URL of the data source
     * @param driver   the class name of the driver, may be null
     * @param user     the user name for the DBMS
     * @param password the password for the DBMS
     * @return previous assigned object
     */
    public Properties addUDS( String name, String driver, String url, 
                              String user, String password ) {
        // Properties rejects null values, so a null user or password is left out.
        Properties p = new Properties();
        if( user != null )
            p.put("user", user);
        if( password != null )
            p.put("password", password );
        return addUDS(name, driver, url, p);
    }

    /**
     * Add a new user data source to the server.
     * @param name name for <code>prepareRequest</code>
     * @param driver the class name of the driver, may be null
     * @param url JDBC URL of the data source
     * @param p optional connection properties
     * @return previous assigned object
     */
    public Properties addUDS( String name, String driver, String url, Properties p ) {
        if( dataSources == null )
            dataSources = new Hashtable();
        // A passed Properties is the object stored and later returned by getUDS; the driver and
        // url entries are written into it.
        if (p == null) {
        	p = new Properties();
        }
        // With a null driver, any "driver" entry already in p is kept.
        if (driver != null) {
        	p.put("driver", driver);
        }
    	p.put("url", url);
        // Redefining a name also removes its pool, as removeUDS does.
        connectionPool.removePool(name);
        return (Properties)dataSources.put( name.toLowerCase(), p );
    }

    /**
     * activeCount is static and shared by all servers in the JVM; synchronizing on the class keeps
     * concurrent increments and decrements from being lost.
     */
    static synchronized void adjustActiveCount(boolean up){
    	if (up) {
    		activeCount++;
    	}else {
    		activeCount--;
		}
    }
    
    /**
     * Log a message for debugging purposes.
     * @param o the object to log
     */
    final void logDebug( Object o ) {
        if( isDebugEnabled() )
            logToStream(o);
    }
    
    String stackTraceToString(Throwable t) {
    	StringWriter strWriter = new StringWriter();
    	PrintWriter pw = new PrintWriter(strWriter);
    	t.printStackTrace(pw);
    	strWriter.flush();
    	return strWriter.toString();
    }
    
    /**
     * Log a message regardless of the log level, to System.out if no log stream is set.
     * @param o the object to log
     */
    final void logError( Object o ) {
        // Logs regardless of level; with no log stream set, it falls back to System.out instead of
        // dropping the message.
        if( logStream == null ) {
            writeLogEntry(o, System.out);
        } else {
            writeLogEntry(o, logStream);
        }
    }

    /**
     * @return an external command
     * @param name the name of the command to return
     */
    public Object getCommand( String name ) {
        if( commands != null ) {
            return commands.get( name.toLowerCase() );
        }
        return null;
    }

    /**
     * @return the JJClient count
     */
    public int getConnectedClientCount() {
    	// Counts sessions in the static CLIENTS table, which is shared by all servers in the JVM.
    	return CLIENTS.size();
    }

    /**
     * @return all <code>JJClient.getClientName()</code> of all connected clients
     */
    public Vector getConnectedHostNames() {
        Vector v = new Vector();
        Enumeration e = CLIENTS.elements();
        while( e.hasMoreElements() ) {
            ClientSession conSession = (ClientSession)e.nextElement();
            // Sessions without a client name are skipped and each name is listed once.
            if( conSession.waitForClientName() != null && v.indexOf(conSession.waitForClientName(),0) == -1 )
                v.add( conSession.waitForClientName() );
        }
        return v;
    }
    
    /**
     * @return all <code>JJClient.getClientName()</code> of all connected clients
     */
    public Vector getConnectedHostNames( String label ) {
        Vector v = new Vector();
        // Only the argument is lower-cased, so a session label matches only if it is stored in
        // lower case. Unlike the overload without a label, a null client name can be listed once.
        label = label.toLowerCase();
        Enumeration e = CLIENTS.elements();
        while( e.hasMoreElements() ) {
            ClientSession conSession = (ClientSession)e.nextElement();
            if( conSession.label != null && conSession.label.equals(label) && v.indexOf(conSession.waitForClientName(),0) == -1 )
                v.add( conSession.waitForClientName() );
        }
        return v;
    }

    /**
     * Return an open connection.
     * <pre>
     * Example JDBC Data Source<br>
     *     myServer.addUDS( "dataSource1", "org.apache.derby.jdbc.EmbeddedDriver", "jdbc:derby:test", null, null);
     *
     *     Connection conn = myServer.getConnection( "dataSource1" );
     * </pre>
     *
     *
     * @param name User data source to get connection for.
     * @return the connection
     * @throws SQLException if the user data source is not defined
     */
    public Connection getConnection( String name ) throws SQLException {
        Properties def = getUDS( name );
        if( def == null )
            throw new SQLException( "[JJServer] User data source '" + name + "' not found.", "IM002" );

        // The whole data source definition, including the driver and url entries, is passed on as
        // connection properties.
        return connectionPool.connect( def.getProperty("driver"), def.getProperty("url"), def, name, classLoader );
    }

    /**
     * @return the current executing commands
     */
    public Vector getCurrentExecutingCommands() {
        Vector v = new Vector();
        Enumeration e = CLIENTS.elements();
        while( e.hasMoreElements() ) {
            String commandName = ((ClientSession)e.nextElement()).currentCommand;
            if( commandName != null )
                v.add( commandName );
        }
        return v;
    }

    /**
     * @return the current executing commands of the given host
     */
    public Vector getCurrentExecutingCommands(String hostname) {
        Vector v = new Vector();
        Enumeration e = CLIENTS.elements();
        while( e.hasMoreElements() ) {
            ClientSession conSession = (ClientSession)e.nextElement();
            if( hostname.equals(conSession.waitForClientName()) ) {
                String commandName = conSession.currentCommand;
                if( commandName != null )
                    v.add( commandName );
            }
        }
        return v;
    }

    /**
     * @return the count of all open or idle DB connections
     */
    public int getDBConnectionCount() {
        return connectionPool.counter;
    }

    /**
     * @return the count of connected clients of the given host
     */
    public int getDBConnectionCount(String hostname) {
        int count = 0;
        Enumeration e = CLIENTS.elements();
        while( e.hasMoreElements() ) {
            // Host names are matched ignoring case here, while the other per-host methods compare
            // with equals.
            if( hostname.equalsIgnoreCase( ((ClientSession)e.nextElement()).waitForClientName() ) )
                count++;
        }
        return count;
    }

    /**
     * @return count of all unassigned open DB connections
     */
    public int getDBFreeConnectionCount() {
        return connectionPool.countIdle();
    }

    /**
     * Get timeout in seconds of unused clients. These client get an automatic close form the server.
     * @see #setInactiveTimeout
     * @return timeout in seconds
     */
    public int getInactiveTimeout() {
        // Stored in milliseconds; integer division truncates, e.g. 900000 ms gives 900 s.
        return inactiveTimeout / 1000;
    }

    /**
     * @return the initial time in millis of the this connection
     *         A <i>time</i> is the number of milliseconds since January 1, 1970
     */
    public long getInitialTime( String hostname ) {
        Enumeration e = CLIENTS.elements();
        while( e.hasMoreElements() ) {
            ClientSession conSession = (ClientSession)e.nextElement();
            // Returns the creation time of the first matching session found, or 0 when no session
            // has this client name.
            if( hostname.equals(conSession.waitForClientName()) )
                return conSession.createdTime;
        }
        return 0;
    }

    /**
     * @return log level
     */
    public int getLogLevel() {
        return logLevel;
    }

    /**
     * @return the log stream
     */
    public PrintStream getLogStream() {
        return logStream;
    }

    /**
     * @return max open DB connections
     */
    public int getMaxConnectionCount() {
        return connectionPool.getMaxConnections();
    }

    /**
     * @return if only defined <code>prepareRequest</code> are allowed.
     */
    public boolean getOnlyCommandMode() {
        return onlyCommandMode;
    }

    /**
     * @return the count of all opened callable statements
     */
    public int getOpenCallableStatementCount() {
        int count = 0;
        Enumeration e = CLIENTS.elements();
        while( e.hasMoreElements() ) {
            count += ((ClientSession)e.nextElement()).callableStatementCount;
        }
        return count;
    }

    /**
     * @return the count of all opened callable statements for <code>hostname</code>
     */
    public int getOpenCallableStatementCount(String hostname) {
        int count = 0;
        Enumeration e = CLIENTS.elements();
        while( e.hasMoreElements() ) {
            ClientSession conSession = (ClientSession)e.nextElement();
            if( hostname.equals(conSession.waitForClientName()) )
                count += conSession.callableStatementCount;
        }
        return count;
    }

    /**
     * @return the count of all opened Java commands
     */
    public int getOpenJavaCommandCount() {
        int count = 0;
        Enumeration e = CLIENTS.elements();
        while( e.hasMoreElements() ) {
            count += ((ClientSession)e.nextElement()).javaCommandCount;
        }
        return count;
    }

    /**
     * @return the count of all opened Java commands for <code>hostname</code>
     */
    public int getOpenJavaCommandCount(String hostname) {
        int count = 0;
        Enumeration e = CLIENTS.elements();
        while( e.hasMoreElements() ) {
            ClientSession conSession = (ClientSession)e.nextElement();
            if( hostname.equals(conSession.waitForClientName()) )
                count += conSession.javaCommandCount;
        }
        return count;
    }

    /**
     * @return the count of all opened prepared statements
     */
    public int getOpenPreparedStatementCount() {
        int count = 0;
        Enumeration e = CLIENTS.elements();
        while( e.hasMoreElements() ) {
            count += ((ClientSession)e.nextElement()).preparedStatementCount;
        }
        return count;
    }

    /**
     * @return the count of all opened prepared statements for <code>hostname</code>
     */
    public int getOpenPreparedStatementCount(String hostname) {
        int count = 0;
        Enumeration e = CLIENTS.elements();
        while( e.hasMoreElements() ) {
            ClientSession conSession = (ClientSession)e.nextElement();
            if( hostname.equals(conSession.waitForClientName()) )
                count += conSession.preparedStatementCount;
        }
        return count;
    }

    /**
     * @return the count of all opened <code>CachedRowSet/ResultSet</code>
     */
    public int getOpenResultSetCount() {
        int count = 0;
        Enumeration e = CLIENTS.elements();
        while( e.hasMoreElements() ) {
            count += ((ClientSession)e.nextElement()).resultSetCount;
        }
        return count;
    }

    /**
     * @return the count of all opened <code>CachedRowSet/ResultSet</code>
     */
    public int getOpenResultSetCount(String hostname) {
        int count = 0;
        Enumeration e = CLIENTS.elements();
        while( e.hasMoreElements() ) {
            ClientSession conSession = (ClientSession)e.nextElement();
            if( hostname.equals(conSession.waitForClientName()) )
                count += conSession.resultSetCount;
        }
        return count;
    }

    /**
     * @return the count of all opened <code>statements</code>
     */
    public int getOpenStatementCount() {
        int count = 0;
        Enumeration e = CLIENTS.elements();
        while( e.hasMoreElements() ) {
            count += ((ClientSession)e.nextElement()).statementCount;
        }
        return count;
    }

    /**
     * @return the count of all opened <code>statements</code>
     */
    public int getOpenStatementCount(String hostname) {
        int count = 0;
        Enumeration e = CLIENTS.elements();
        while( e.hasMoreElements() ) {
            ClientSession conSession = (ClientSession)e.nextElement();
            if( hostname.equals(conSession.waitForClientName()) )
                count += conSession.statementCount;
        }
        return count;
    }

    /**
     * @return all opened commands
     */
    public Vector getOpenedCommands() {
        Vector v = new Vector();
        Enumeration e = CLIENTS.elements();
        while( e.hasMoreElements() ) {
            Hashtable cmds = ((ClientSession)e.nextElement()).openedCommands;
            if( cmds != null ) {
                Enumeration e2 = cmds.elements();
                while(e2.hasMoreElements()) {
                    v.add( e2.nextElement() );
                }
            }
        }
        return v;
    }

    /**
     * @return all opened commands for <code>hostname</code>
     */
    public Vector getOpenedCommands(String hostname) {
        Vector v = new Vector();
        Enumeration e = CLIENTS.elements();
        while( e.hasMoreElements() ) {
            ClientSession conSession = (ClientSession)e.nextElement();
            if( hostname.equals(conSession.waitForClientName()) ) {
                Hashtable cmds = conSession.openedCommands;
                if( cmds != null ) {
                    Enumeration e2 = cmds.elements();
                    while(e2.hasMoreElements()) {
                        v.add( e2.nextElement() );
                    }
                }
            }
        }
        return v;
    }

    /**
     * @return login timeout in seconds
     */
    public int getPoolLoginTimeout() {
        return connectionPool.getLoginTimeout();
    }

    /**
     * @return idle timeout in seconds
     */
    public int getPoolTimeout() {
        return connectionPool.getIdleTimeout();
    }

    /**
     * @return statistical informations of executed queries. 
     */
    public Map getQueryStatistics() {
    	return queryStatistics.getStatistics();
    }
    
    LogSink getQueryStatisticsStore(){
    	return queryStatistics;
    }

    /**
     * Get all properties of the used defined data source.
     * @param name the user defined data source name
     * @see #getConnection
     * @return a Properties with following properties:<br>
     *    <UL>
     *    <LI>driver: jdbc driver class name</LI>
     *    <LI>url: the jdbcUrl for the connection</LI>
     *    <LI>... additional parameters as defined by the jdbc driver</LI>
     *    </UL>
     */
    public Properties getUDS( String name ) {
        // Returns the stored Properties object itself, so changes to it alter the data source
        // definition.
        if( dataSources != null )
            return (Properties)dataSources.get( name.toLowerCase() );
        return null;
    }

    /**
     * Log a message if logging command is <code>WARNING</code>.
     * @param o the object to log
     */
    final void logWarning( Object o ) {
        if( isWarningEnabled() )
            logToStream(o);
    }

    /**
     * @return true if the log level is <code>DEBUG</code>
     */
    final boolean isDebugEnabled() {
        // Levels are cumulative: a level enables itself and every lower constant. A null log
        // stream disables all gated logging; only logError still writes.
        return logStream != null
               && logLevel >= LOG_DEBUG;
    }

    /**
     * @return true if the log level is <code>INFO</code>
     */
    final boolean isInfoEnabled() {
        return logStream != null
               && logLevel >= LOG_INFO;
    }

    public boolean isLobToStream() {
        return lobToStream;
    }

    /**
     * @return true if the log level is <code>WARNING</code>
     */
    final boolean isWarningEnabled() {
        return logStream != null
               && logLevel >= LOG_WARNING;
    }

    /**
     * Rewrites %name% placeholders outside quoted literals into JDBC '?' markers, stores the names
     * in commandParameters and replaces the stored command text. Example: "select * from t where
     * id=%id% and c='%x%'" becomes "select * from t where id=? and c='%x%'" with parameters
     * ["id"].
     */
    String parseCommandParameters( String name, String cmd ) {
        name = name.toLowerCase();
        // An entry here means the command was already rewritten, so cmd is returned unchanged.
        // Commands without placeholders never get an entry and are scanned again on every call.
        // Requires commandParameters to exist, which only addCommand sets up.
        if( commandParameters.get(name) != null )
            return cmd;
        char[] chars   = cmd.toCharArray();
        int   len = chars.length;
        int   i;
        char  ch;
        char  quote = 0;
        int   pIdx = -1;
        Vector  params = new Vector();
        StringBuffer command = new StringBuffer(len);
        int lastPos = 0;
        for( i=0; i < len; i++ ) {
            ch = chars[i];
            // quote holds the quote that opened the current literal, 0 outside one. Inside a
            // literal only the matching quote is looked at, so '%' and the other quote kind are
            // kept as plain text.
            if( quote == 0 || ch == quote ) {
                if( ch == '\"' || ch == '\'' ) {
                    /*
                     *   Toggle when a string constant starts or ends
                     */
                    quote = quote == 0 ? ch : 0;
                }else if( ch == '%' ) {
                    if( pIdx == -1 ) {
                        pIdx = i;
                    } else {
                        // An empty pair "%%" adds no parameter; the marker is reset and both
                        // characters stay in the output text.
                        if( i > pIdx + 1 ) {
                             /*
                              * Append text from lastPos to pIdx
                              * append '?'
                              */
                            command.append( chars, lastPos, pIdx-lastPos );
                            command.append( '?' );
                            // Parameter names are kept in order of appearance, matching the
                            // position of each '?'.
                            params.addElement( new String( chars, pIdx+1, i-pIdx-1 ) );
                            lastPos = i+1;
                        }
                        pIdx = -1;
                    }
                }
            }
        }
        if( params.size() != 0 ) {
            // The tail after the last closing '%' is copied only here, so the rewritten text is
            // used only when at least one parameter was found.
            command.append( chars, lastPos, len-lastPos );
            commandParameters.put( name, params.toArray() );
            cmd = command.toString();
            // Overwrites the original text, so later lookups of this command see the '?' form.
            commands.put( name, cmd );
        }
        return cmd;
    }

    /**
     * remove all commands
     * @see #removeCommand
     */
    public void removeAllCommands() {
        if( commands != null ) {
            commands.clear();
            commands = null;
            commandParameters.clear();
            commandParameters = null;
        }
    }

    /**
     * remove all data sources
     * @see #removeUDS
     */
    public void removeAllUDS() {
        if( dataSources != null ) {
            dataSources.clear();
            dataSources = null;
        }
    }

    /**
     * Remove a previous added command
     * @param name name for <code>prepareRequest</code>
     * @return a previous assigned command or null
     * @see #removeAllCommands
     */
    public Object removeCommand( String name ) {
        if( commands == null )
            return null;
        name = name.toLowerCase();
        // Both maps are updated, so a command added again under the same name is parsed again.
        commandParameters.remove( name );
        return commands.remove( name );
    }
    //-- commands
    /**
     * Remove a previous added data source. All physical open connections are closed.
     * @param name name for <code>prepareRequest</code>
     * @see #removeAllUDS
     * @see #getUDS
     */
    public Properties removeUDS( String name ) {
        if( dataSources == null )
            return null;
        connectionPool.removePool( name );
        return (Properties)dataSources.remove( name.toLowerCase() );
    }

    /**
     * internal method from <discription>Runnable</discription>
     * @see java.lang.Runnable
     */
    public void run() {
        while( true ) {
            try {
                // stopped is checked before each accept; otherwise a shutdown ends the loop
                // through the exception accept throws once stop() closes the socket.
                if( stopped)
                    return;
                /* wait for client connection */
                Socket client = serverSocket.accept();
                /* Create a new client thread */
                try {
                    // A failure while setting up one accepted client is logged and the loop keeps
                    // accepting.
                    RequestHandler se = new RequestHandler( client, this );
                    // The check avoids building the message when debug logging is off.
                    if( isDebugEnabled() )
                        logDebug( "Socket to '" + se.describeRemote() + "' accepted." );
                } catch( Throwable e ) {
                    logError(e);
                }
            } catch( Throwable e ) {
            	// An accept failure during shutdown is expected and not logged; any other one is
            	// logged and stops the whole server.
            	if(!stopped) {
            		logError(e);
                    stop();
            	}
                return;
            }
        }
    }

    /**
     * Enables statical query recording. 
     */
    public void setEnableQueryStatistics(boolean enable) {
    	if(enable) {
			try {
				// If the registry cannot be created, the error is swallowed and the current sink
				// stays in use.
				queryStatistics = new StatisticsRegistry();
			}catch(Throwable th) {}
		}else {
			queryStatistics = new LogSink();
		}
    }
    
    /**
     * Set timeout of unused clients (clients without connection to the server). These client get an automatic close form the server.
     * @see #getInactiveTimeout
     * @param timeout timeout in seconds
     */
    public void setInactiveTimeout( int timeout ) {
        // Takes seconds and stores milliseconds; values above 2147483 overflow int.
        this.inactiveTimeout = timeout * 1000;
    }

    /**
     * if true a blob or clob is sent as stream
     */
    public void setLobToStream( boolean enable ) {
        this.lobToStream = enable;
    }

    /**
     * Set the log level.
     * @param level the new log level
     * @see #LOG_FATAL
     * @see #LOG_WARNING
     * value: LOG_WARNING (default)
     * @see #LOG_INFO
     * @see #LOG_DEBUG
     */
    public void setLogLevel( int level  ) {
        this.logLevel = level;
    }

    /**
     * Set the log stream.
     * @param stream the log stream
     * value: System.out (default)
     */
    public void setLogStream( PrintStream stream  ) {
        this.logStream = stream;
    }

    /**
     * Set maximum open DB connections.
     * @param value the max number of open db connections
     */
    public void setMaxConnectionCount( int value ) {
        connectionPool.setMaxConnections( value );
    }

    /**
     * Set if only defined <code>prepareRequest</code> are allowed.
     * @param value true if only defined <code>prepareRequest</code> are allowed.
     */
    public void setOnlyCommandMode( boolean value  ) {
        this.onlyCommandMode = value;
    }

    /**
     * Set maximum ideling time in seconds for a not used JDBC connection in the pool.
     * @param value the max ideling time in seconds
     */
    public void setPoolTimeout( int value ) {
        connectionPool.setIdleTimeout( value );
    }

    /**
     * Set login timeout for get a JDBC connection from JDBC.
     * @param value the max login time in seconds
     */
    public void setPoolLoginTimeout( int value  ) {
        connectionPool.setLoginTimeout( value );
    }

    /**
     * Starts this JJServer an wait for clients.
     * @exception Exception can be thrown for all dill errors
     */
    public void start() throws Exception {
    	try {
    		// LICENSE_TEXT is tested first, so a null EXPIRY_DATE is never passed to after().
    		if (LICENSE_TEXT != null && new Date().after(EXPIRY_DATE)) {
    			throw new RuntimeException(SERVER_NAME + LICENSE_TEXT);
    		}
    		// The socket is bound and stopped is reset before the accept thread starts, so run()
    		// sees the socket and a cleared flag. A binding failure is logged and rethrown.
    		serverSocket    = new ServerSocket( port );
    		stopped = false;
    		Thread t = new Thread( this, "Konnekter server" );
    		t.setPriority( Thread.NORM_PRIORITY );
    		t.start();
    		logError( SERVER_NAME + " started... " );
    		// The environment is printed only at INFO level or above, though each line goes
    		// through logWarning.
    		if( isInfoEnabled() ) {
    			try {
    				logWarning("Application license."); //NOI18N
    				logWarning( new java.util.Date() );
    				try {logWarning("java.vendor = " + System.getProperty("java.vendor"));//NOI18N
    				}catch(Exception ign){};
    				logWarning("java.version = " + System.getProperty("java.version"));//NOI18N
    				logWarning("os.name = " + System.getProperty("os.name"));//NOI18N
    				logWarning("os.arch = " + System.getProperty("os.arch"));//NOI18N
    				logWarning("os.version = " + System.getProperty("os.version")); //NOI18N                     
    			} catch( Exception e ) {}
    		}
    	} catch( Exception ex ) {
    		logException( ex );
    		throw ex;
    	}
    	// The housekeeper is created only after a successful start.
    	housekeeper = new ClientObserver(this);
    }

    /**
     * stop the dispatcher and disposal all connections
     * @exception Exceptions forr Threads are ignored
     */
    public void stop() {
    	// Set first so the accept thread treats the exception from the closed socket as a shutdown
    	// and exits without logging it.
    	stopped = true;
    	// CLIENTS is static, so this closes and clears the sessions of every JJServer in the JVM,
    	// not only those of this server.
    	Enumeration e = CLIENTS.elements();
    	while( e.hasMoreElements() ) {
    		((ClientSession)e.nextElement()).close("Shutdown");
    	}
    	CLIENTS.clear();
    	try {
    		serverSocket.close();
    	} catch(Throwable t) {
    		//ignore it
    	}
        // The housekeeper exists only after a successful start.
        if( housekeeper != null ) {
            housekeeper.stop();
        }
    		logError( SERVER_NAME+" stopped. " + new java.util.Date() );
    }

    /**
     * Log an error message.
     * @param o error message
     */
    final void logException( Object o ) {
        // Despite its name, this is gated by the WARNING level like logWarning.
        if( isWarningEnabled() )
            logToStream(o);
    }

    private final void logToStream(Object o) {
        writeLogEntry(o, logStream);
    }

    private final void writeLogEntry(Object o, PrintStream stream ) {
        if (stream == null) {
            return;
        }
        try {
            // Each entry starts with a timestamp and a space; a Throwable is written as its full
            // stack trace.
            stream.print( new Timestamp( System.currentTimeMillis() ) );
            stream.print( ' ' );
            if( o instanceof Throwable ) {
                ((Throwable)o).printStackTrace( stream );
            }else {
                stream.println( o );
            }
            stream.flush();

        } catch( Exception e ) {
            // A failure while writing is reported on standard error and not passed to the caller.
            e.printStackTrace();
        }
    }

}
