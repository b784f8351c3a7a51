package com.inet.jj.cli;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.sql.DriverManager;

/**
 * Implements also timeouts on the HTTP connection
 */
class HttpStreamConnection implements Runnable {

    /**
     * The URL of this connection.
     */
    private URL url;

    /**
     * The timeout in ms (0 for no timeout).
     */
    private int defaultTimeout;

    /**
     * The timeout in ms for the current operation (0 for no timeout).
     */
    private int currentTimeout;

    /**
     * Flag to signal if the current thread needs to acquire the input stream.
     */
    private boolean reading;

    /**
     * The thread to execute any time critical command.
     */
    private Thread thread;

    private OutputStream outputStream;

    private InputStream inputStream;

    private URLConnection connection;

    private Throwable error;

    /**
     * Create a new stream with the same properties.
     * 
     * @param parent to copy properties from
     */
    HttpStreamConnection( HttpStreamConnection parent ) {
        this.url = parent.url;
        this.defaultTimeout = parent.defaultTimeout;
    }

    HttpStreamConnection( URL url, int defaultTimeout ) {
        this.url = url;
        this.defaultTimeout = defaultTimeout;
    }

    /**
     * Stop the operation of the thread and close all open connections. It is allowed to execute this method multiple
     * times.
     */
    void disconnect() {
        if( thread != null ) {
            try {
                thread.interrupt();
                thread.stop();
            } catch( Throwable t ) {
                // ignore
            }
            thread = null;
        }
        if( connection != null ) {
            try {
                ( (HttpURLConnection)connection ).disconnect();
            } catch( Exception e ) {
                // ignore
            }
        }
    }

    /**
     * Returns the InputStream to read the data.
     * 
     * @return the InputStream
     * @throws Throwable if connecting to server failed
     */
    InputStream getInputStream( int sessionId ) throws Throwable {
        if( inputStream != null ) {
            return inputStream;
        }
        connect( true );
        if( inputStream == null ) {
            disconnect();
            throw new InterruptedIOException( "A timeout has expired while reading from " + url + ". (Current timeout: " + currentTimeout + ", ID: " + sessionId + ")" );
        }
        return inputStream;
    }

    /**
     * Returns the OutputStream to send data.
     * 
     * @return the OutputStream
     * @throws Throwable if connecting to server failed
     */
    OutputStream getOutputStream( int sessionId ) throws Throwable {
        if( outputStream != null ) {
            return outputStream;
        }
        connect( false );
        if( outputStream == null ) {
            disconnect();
            throw new InterruptedIOException( "A timeout has expired while connecting to " + url + ". (Current timeout: " + currentTimeout + ", ID: " + sessionId + ")" );
        }
        return outputStream;
    }

    /**
     * Thread part of the timeout feature.
     */
    @Override
    public void run() {
        try {
            if( reading ) {
                inputStream = connection.getInputStream();
                outputStream = null;
            } else {
                connection = url.openConnection();
                connection.setDoOutput( true );
                connection.setUseCaches( false );
                connection.setRequestProperty( "Content-Type", "application/konnekter" );
                outputStream = connection.getOutputStream();
                inputStream = null;
            }
        } catch( Throwable ex ) {
            Throwable t = ex;
            try {
                // read the server error message
                InputStream errorStream = ( (HttpURLConnection)connection ).getErrorStream();
                if( errorStream != null ) {
                    ByteArrayOutputStream bo = new ByteArrayOutputStream();
                    byte[] buf = new byte[1024];
                    for( ;; ) {
                        int len = errorStream.read( buf );
                        if( len <= 0 ) {
                            break;
                        }
                        bo.write( buf, 0, len );
                    }
                    String message = new String( bo.toByteArray() );
                    PrintStream out = DriverManager.getLogStream();
                    if( out != null ) {
                        t.printStackTrace( out );
                    }
                    t = new IOException( t + "\n" + message );
                }
            } catch( Throwable e ) {
                // ignore
            }
            error = t;
        }
    }

    void setTimeout( int timeout ) {
        this.currentTimeout = timeout == 0 ? defaultTimeout : timeout;
    }

    private void connect( boolean reading ) throws Throwable {
        this.reading = reading;
        this.error = null;
        if( currentTimeout == 0 ) {
            run();
        } else {
            thread = new Thread( this, "HTTP Reader/Writer Timeout" );
            thread.setPriority( Thread.NORM_PRIORITY );
            thread.setDaemon( true );
            thread.start();

            thread.join( currentTimeout );
        }

        if( error != null ) {
            throw error;
        }
    }

}
