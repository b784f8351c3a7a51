package com.inet.jj;

import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

import com.inet.jj.srv.JJServer;

/**
 * Starts one JJServer on a free loopback port for a test class; clients connect through the real
 * driver with H2 in memory as the backend.
 */
abstract class ServerTestBase {

    static JJServer server;

    static int port;

    @BeforeAll
    static void startServer() throws Exception {
        Class.forName( "com.inet.jj.cli.JJDriver" );
        port = freePort();
        server = new JJServer( port );
        server.setLogLevel( JJServer.LOG_FATAL );
        server.start();
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    static int freePort() throws Exception {
        try( ServerSocket socket = new ServerSocket( 0 ) ) {
            return socket.getLocalPort();
        }
    }

    /** The server ends a closed session right after its reply went out: waits for that. */
    static int clientsAfterCloses( int expected ) throws InterruptedException {
        for( int i = 0; i < 100 && server.getConnectedClientCount() != expected; i++ ) {
            Thread.sleep( 20 );
        }
        return server.getConnectedClientCount();
    }

    static String url( String backend ) {
        return "jdbc:inetjj:localhost:" + port + ";" + backend;
    }

    /** A connection straight to H2, in this process, to compare with what the driver gives. */
    static Connection direct( String database ) throws SQLException {
        return DriverManager.getConnection( "jdbc:h2:mem:" + database + ";DB_CLOSE_DELAY=-1", "sa", "" );
    }

    /** A client on the in-memory H2 database of the given name. */
    static Connection connect( String database ) throws SQLException {
        return DriverManager.getConnection( url( "jdbc:h2:mem:" + database ), "sa", "" );
    }
}
