/*
 * Registers a JDBC driver for URLs of the form jdbc:inetjj:host[:port][?options];driverURL and
 * opens the transport that JJConnection runs its handshake over. The text after the first ';' is
 * forwarded as the jj_url property; options after '?' become URL properties; a host starting with
 * http:/ or https:/ selects an HTTP stream, and anything else a TCP socket. With a login timeout
 * set, a second JJDriver instance serves as the Runnable that opens the socket on a daemon thread,
 * and the caller waits for it at most that long.
 */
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
import java.util.logging.Logger;
import java.sql.SQLFeatureNotSupportedException;

public class JJDriver implements Driver, Runnable {
    
    static {
        // Registration runs once when the class loads; a failure is printed and not rethrown, so
        // loading the class never fails because of it.
        try {
            JJDriver driver = new JJDriver();
            if (isLogging()) {
                log(JJDriver.DRIVER_NAME + ' ' + JJDriver.MAJOR_VERSION + '.' + JJDriver.MINOR_VERSION);
                log("Java: " + System.getProperty("java.version") + ' ' + System.getProperty("java.vendor"));
                log("OS: " + System.getProperty("os.name") + ' ' + System.getProperty("os.version"));
            }
            DriverManager.registerDriver(driver);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }
    
    /**
     * Driver Name.
     */
    static final String DRIVER_NAME = "i-net KONNEKTER(client)";
    
    /**
     * Major Version.
     */
    static final int MAJOR_VERSION = 2;
    /**
     * Minor Version.
     */
    static final int MINOR_VERSION = 24;
    
    static final String EMPTY = "";
    
    public boolean acceptsURL(String url) throws SQLException {
        return url.startsWith("jdbc:inetjj:");
    }
    
    public Connection connect(String theURL, Properties properties)
            throws SQLException {
        try {
            if (isLogging()) {
                log("Connecting to URL: " + theURL);
            }
            if (!acceptsURL(theURL)) {
                return null;
            }
            // Searching from index 12 skips the 12-character "jdbc:inetjj:" prefix. Example:
            // "jdbc:inetjj:dbhost:1234;abc" gives host "dbhost:1234" and jj_url "abc"; a URL
            // without ';', or with nothing after it, is rejected.
            int posSemicolon = theURL.indexOf(';', 12);
            if (posSemicolon == -1 || theURL.length() <= posSemicolon + 1) {
                throw new SQLException(
                        "[JJDriver] Invalid URL: '" + theURL + "'. "
                        + "Expected: <jdbc:inetjj:host[:port];driverURL>",
                        "01S00");
            }
            String host = theURL.substring(12, posSemicolon);
            if (properties == null) {
                properties = new Properties();
            }
            // The caller's Properties object receives jj_url too, so every property reaches the
            // server in the handshake.
            properties.put("jj_url", theURL.substring(posSemicolon + 1));
            Properties urlProperties = new Properties();
            {
                // Example: host "dbhost?loglevel=warning&x=1" loads loglevel and x as two
                // properties, because '&' and '?' become line breaks for Properties.load.
                int posQuestion = host.indexOf('?');
                if (posQuestion > 0) {
                    String p1 = host.substring(posQuestion + 1).
                            replace('&', '\n').replace('?', '\n');
                    urlProperties.load(new StringBufferInputStream(p1));
                }
            }
            Object stream;
            if (host.startsWith("http:/") || host.startsWith("https:/")) {
                // The whole host text, including any '?' options, is used as the HTTP URL, and the
                // login timeout is passed on in milliseconds.
                URL url = new URL(host);
                stream = new HttpStreamConnection(
                        url, DriverManager.getLoginTimeout() * 1000);
            } else {
                int port = DEFAULT_PORT;
                {
                    // For sockets the options are stripped before the port is parsed, so
                    // "dbhost:1234?x=1" yields port 1234.
                    int posQuestion = host.indexOf('?');
                    if (posQuestion > 0) {
                        host = host.substring(0, posQuestion);
                    }
                }
                int posColon = host.indexOf(':');
                if (posColon != -1) {
                    if (host.length() <= posColon + 1) {
                        throw new SQLException(
                                "[JJDriver] Invalid host name: " + theURL,
                                "01S00");
                    }
                    String sPort = host.substring(posColon + 1);
                    host = host.substring(0, posColon);
                    try {
                        port = Integer.parseInt(sPort);
                    } catch (Exception e) {
                        throw new SQLException(
                                "[JJDriver] Invalid port: " + sPort + " in url " + theURL,
                                "01S00");
                    }
                }
                // The login timeout is given in seconds; 0 means no limit, so the socket is opened
                // directly and setSoTimeout(0) disables the read timeout.
                int timeoutMs = DriverManager.getLoginTimeout() * 1000;
                if (isLogging()) {
                    log("Connecting to " + host + ':' + port + ". Timeout: " + timeoutMs + " ms.");
                }
                Socket socket;
                if (timeoutMs > 0) {
                    JJDriver connectThread = new JJDriver();
                    connectThread.host = host;
                    connectThread.port = port;
                    Thread thread = new Thread(connectThread);
                    thread.setPriority(Thread.NORM_PRIORITY);
                    thread.setDaemon(true);
                    thread.start();
                    thread.join(timeoutMs);
                    // A connect error recorded by the helper thread is reported as it is, rather
                    // than as a timeout.
                    if (connectThread.failure != null) {
                        throw toSqlException(connectThread.failure, "08S01");
                    }
                    socket = connectThread.socket;
                    if (socket == null) {
                        try {
                            thread.stop(); // emergency stop
                        } catch (UnsupportedOperationException e) {
                            // newer runtimes cannot stop a thread; the timeout is still reported
                        }
                        throw new SQLException(
                                "[JJDriver] A timeout occured while trying to login. "
                                + "Use DriverManager.setLoginTimeout() to increase the timeout or check your server. "
                                + "The timeout is currently set to " + timeoutMs + " ms.",
                                "S1T00");
                    }
                } else {
                    socket = openSocket(host, port);
                }
                socket.setSoTimeout(timeoutMs);
                stream = socket;
            }
            return new JJConnection(stream, properties, urlProperties, this);
        } catch (Throwable e) {
            throw toSqlException(e, "08S01");
        }
    }
    
    /**
     * SQLExceptions are returned unchanged and Errors are rethrown rather than wrapped; anything
     * else is written to the DriverManager log stream when there is one and wrapped with the given
     * SQLState.
     */
    static SQLException toSqlException(Throwable t, String state) {
        if (t instanceof SQLException) {
            return (SQLException) t;
        } else if (t instanceof Error) {
            throw (Error) t;
        } else {
            PrintStream stream = DriverManager.getLogStream();
            if(stream != null) {
                t.printStackTrace(stream);
            }
            return new com.inet.jj.cli.SQLException(t, state);
        }
    }
    
    public int getMajorVersion() {
        return JJDriver.MAJOR_VERSION;
    }
    
    public int getMinorVersion() {
        return JJDriver.MINOR_VERSION;
    }
    
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties properties)
            throws SQLException {
        return new DriverPropertyInfo[0];
    }
    
    static boolean isLogging() {
        return DriverManager.getLogStream() != null;
    }
    
    public boolean jdbcCompliant() {
        return true;
    }
    
    /**
     * Retries only on BindException, up to six attempts (i from 0 to 5) before rethrowing; other
     * I/O errors propagate on the first attempt.
     */
    private Socket openSocket(String host, int port) throws IOException {
        Socket socket = null;
        for (int i = 0; null == socket; i++) {
            try {
                socket = new Socket(host, port);
            } catch (BindException e) {
                if (i > 4) {
                    throw e;
                }
            }
        }
        return socket;
    }
    
    private String host;
    private final static int DEFAULT_PORT = 9876;
    private int port;
    /**
     * Result of the helper thread's run: exactly one of socket or failure is set once it finishes,
     * and both stay null while it is still connecting.
     */
    Socket socket;
    Throwable failure;
    
    /**
     * Does nothing on the registered driver instance, whose host is null; only the helper instance
     * built in connect opens a socket.
     */
    public void run() {
        if (host != null) {
            try {
                socket = openSocket(host, port);
            } catch (Throwable failure) {
                this.failure = failure;
            }
        }
    }
    
    static void log(String message) {
        DriverManager.println(message);
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException("[JJDriver] Driver does not support this function.", "IM001");
    }
}
