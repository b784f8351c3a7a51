package com.inet.jj.cli;

import java.io.IOException;
import java.io.PrintStream;
import java.io.StringBufferInputStream;
import java.net.BindException;
import java.net.Socket;
import java.net.URL;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Remote JDBC driver implementation. This is the client part of the driver.
 */
public class JJDriver implements Driver, Runnable {
  
  private String                   host;
  
  private static final int         DEFAULT_PORT   = 9876;
  private int                      port;
  
  Socket                           socket;
  Throwable error;
  
  
  final static String              PRODUCT_NAME = "i-net KONNEKTER(client)";
  final static int                 MAJOR_VERSION = 2, MINOR_VERSION = 23;
  
  final static String              EMPTY_STRING = "";
  
  static {
    // Throwable is caught so a failed registration does not stop the class from loading.
    try {
      JJDriver d = new JJDriver ();
      if ( isLoggingEnabled() ) {
        logMessage( PRODUCT_NAME + " " + MAJOR_VERSION+"."+ MINOR_VERSION  );
        logMessage( "Java: " + System.getProperty("java.version") + " " + System.getProperty("java.vendor") );
        logMessage( "OS: " + System.getProperty("os.name") + " " + System.getProperty("os.version") );
      }
      DriverManager.registerDriver ( d );
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }
  
  
  /**
   * for DriverManager: tell whether the url can be accepted
   */
  public boolean acceptsURL(String url) throws SQLException {
    if ( ! url.startsWith("jdbc:inetjj:") ) {
      // dont accept other strings than propagated
      return false;
    } else {
      return true;
    }
  }
  
  
  /**
   * for DriverManager: Create a connection to the wireprotocol.
   */
  public Connection connect(String url, Properties prop) throws SQLException {
    try {
      if ( isLoggingEnabled() ) {
        logMessage( "Connecting to URL: " + url );
      }
      // Returning null lets DriverManager try the other registered drivers.
      if ( !acceptsURL(url) ) {
        return null; // fail silently
      }
      
      int pos2;
      // In "jdbc:inetjj:db1:9000;jdbc:x", dbname becomes "db1:9000" and jj_url becomes "jdbc:x".
      pos2 = url.indexOf(';', 12);    // 12 is the length of "jdbc:inetjj:"
      // Rejects a URL with no ';' or with nothing after it.
      if (pos2 == -1 || url.length() <= (pos2+1) )
        throw new SQLException
        ("[JJDriver] Invalid URL: '" + url + "'. Expected: <jdbc:inetjj:host[:port];driverURL>", "01S00");
      // cut the "jdbc:inetjj:" from the string
      
      String dbname = url.substring(12, pos2);
      if ( prop == null )
        prop = new Properties();
      // The caller's Properties object gets jj_url added; a null one is replaced first.
      prop.put("jj_url", url.substring(pos2+1) );
      
      // check parameters of url => properties
      Properties jjprops = new Properties ();
      // A '?' at index 0 is not treated as a parameter start.
      if ( (pos2 = dbname.indexOf('?')) > 0 ) {
        // parameters are provided as http parameters
        String temp = dbname.substring(pos2+1);
        // separate the parameter entries by line ends instead and
        // parse them using a properties object.
        jjprops.load ( new StringBufferInputStream (
                                                    temp.replace('&', '\n').replace('?', '\n') ) );
      }
      // check whether wireprotocol is tunnelled using WWW
      if ( dbname.startsWith("http:/") || dbname.startsWith("https:/") ) {
        // open a wireprotocol conversation with the given dbname as url over http
        return new JJConnection
        ( new HttpSocket ( new URL (dbname),
                           DriverManager.getLoginTimeout() * 1000),
                           prop, jjprops, this);
      }
      // open a network client socket
      Socket sock;
      
      
      // pos2 still holds the '?' position from the parameter check, so this cuts the parameters
      // off: "db1:9000?a=1&b=2" becomes "db1:9000".
      if ( pos2>0 ) dbname = dbname.substring( 0, pos2 );
      // check for a URL by parsing the substring with ':' separator
      int port = DEFAULT_PORT;
      pos2 = dbname.indexOf(':');
      if (pos2 != -1) {
        if ( dbname.length() <= pos2+1 )
          throw new SQLException ("[JJDriver] Invalid host name: " + url, "01S00");
        String t = dbname.substring(pos2+1);// t holds port now
        dbname = dbname.substring(0, pos2); // dbname is address now
        try {
          port = Integer.parseInt(t);
        } catch (Exception ex) {
          throw new SQLException ("[JJDriver] Invalid port: " + t + " in url " + url, "01S00");
        }
      }
      // Login timeout is in seconds, 5 gives 5000 ms; 0 means connect without a limit and with no
      // read timeout.
      int timeOut = DriverManager.getLoginTimeout() * 1000;
      if ( isLoggingEnabled() ) {
        logMessage( "Connecting to " + dbname + ':' + port + ". Timeout: " + timeOut + " ms."  );
      }
      if (timeOut > 0) {
        // A fresh instance holds host, port, socket and error for this attempt only, so the
        // registered driver and concurrent connects share none of them.
        JJDriver d = new JJDriver();
        d.host = dbname;
        d.port = port;
        Thread svrThread = new Thread(d);
        svrThread.setPriority(Thread.NORM_PRIORITY);
        // A daemon thread stuck in connect cannot keep the JVM alive.
        svrThread.setDaemon(true);
        svrThread.start();
        // Waits at most the login timeout; if the helper thread is still connecting afterwards,
        // its socket is still null and this is treated as a timeout.
        svrThread.join(timeOut);
        // The error is checked before the socket so a failed connect reports its own cause instead
        // of a timeout.
        if (d.error != null) {
          throw toSQLException(d.error, null);
        }
        if (d.socket == null) {
          svrThread.stop();
          throw new SQLException ( "[JJDriver] A timeout occured while trying to login. Use DriverManager.setLoginTimeout() to increase the timeout or check your server. The timeout is currently set to " + timeOut + " ms.", "S1T00" );
        }
        sock = d.socket;
      } else {
        sock = openSocket(dbname, port);
      }
      // set the read timeout on the connected socket
      sock.setSoTimeout(timeOut);
      return new JJConnection (sock, prop, jjprops, this);
    } catch(Throwable e) {
      // Every failure leaves as SQLException, except Errors, which toSQLException rethrows.
      throw toSQLException(e, null);
    }
  }
  
  
  /**
   * Creates a SQLException for a Throwable.
   * @param     t The throwable.
   * @param     msg To use in the SQLException, if not null.
   */
  static SQLException toSQLException(Throwable t, String msg) {
    // SQLExceptions pass through unchanged so their SQLState is kept.
    if (t instanceof SQLException) {
      return (SQLException)t;
    }
    if (t instanceof Error) {
      throw (Error)t;
    }
    PrintStream ps = DriverManager.getLogStream();
    if (ps != null) {
      t.printStackTrace(ps);
    }
    return new com.inet.jj.cli.SQLException(t, msg);
  }
  
  
  /**
   * Returns the major version of the driver.
   */
  public int getMajorVersion() { return MAJOR_VERSION; }
  
  
  /**
   * Returns the minor version of the driver.
   */
  public int getMinorVersion() { return MINOR_VERSION; }
  
  
  /**
   * Return PropertyInformation.
   * @return an array of possible user properties.
   */
  public DriverPropertyInfo[] getPropertyInfo
  (String url, Properties info) throws SQLException {
    DriverPropertyInfo[] ddd = new DriverPropertyInfo[0];
    return ddd;
  }
  
  
  /**
   * Is DriverManager logging enabled?
   * @return <code>true</code> if logging is enabled,
   * <code>false</code> otherwise.
   */
  final static boolean isLoggingEnabled() {
    return DriverManager.getLogStream() != null;
  }
  
  
  /**
   * Whether the driver is JDBC compliant.
   * @return true
   */
  public boolean jdbcCompliant() {
    return true;
  }
  
  
  /**
   * Opens a socket to the given host and port.
   * @param     address Name or IP of host.
   * @param     port Port number.
   */
  private Socket openSocket(String address, int port) throws IOException {
    // Only BindException is retried, with no pause, for up to six attempts; other IOExceptions
    // propagate at once.
    Socket s = null;
    int tries = 0;
    do {
      try {
        s = new Socket(address, port);
      } catch(BindException be) {
        // retry a few times before giving up
        if (tries++ > 4) {
          throw be;
        }
      }
    } while (s == null);
    return s;
  }
  
  
  /**
   * Opens the socket for connect() in a separate thread so that the
   * login timeout can be enforced.
   */
  public void run() {
    // The instance registered with DriverManager has no host, so running it does nothing.
    if (host != null) {
      try {
        socket = openSocket(host, port);
      } catch( Throwable t ) {
        error = t;
      }
      return;
    }
  }
  
  
  
  
  /**
   * Log a message in the JDBC - Driver Log.
   */
  static void logMessage( String message ) {
    DriverManager.println( message );
  }
  
  
  
}
