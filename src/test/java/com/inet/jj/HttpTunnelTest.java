/*
 * Runs an HttpGateway on a free port that forwards to the server, and connects through it with a
 * jdbc:inetjj:http URL to an H2 memory database. The test sends one request over 4 KB and one
 * small request, then reads both rows back in id order. It checks the client host name and the
 * client count. It stops the gateway in finally and then expects no client to remain.
 */
package com.inet.jj;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

import com.inet.jj.cli.JJConnection;

import httpgateway.HttpGateway;

/** Job 16: the driver's packets carried by HTTP POST through the gateway stand-in. */
class HttpTunnelTest extends ServerTestBase {

    @Test
    void aClientThroughTheHttpGateway() throws Exception {
        int httpPort = freePort();
        // The gateway forwards to localhost on the server's own port.
        HttpGateway gateway = new HttpGateway( httpPort, "localhost", port );
        gateway.start();
        // 6000 characters, so the insert that carries this value exceeds 4 KB.
        String big = "x".repeat( 3000 ) + "y".repeat( 3000 );
        // The URL names the gateway's address first, then the backend URL after the ';'.
        try( Connection con = DriverManager.getConnection( "jdbc:inetjj:http://localhost:" + httpPort + "/;jdbc:h2:mem:http", "sa", "" ) ) {
            con.createStatement().executeUpdate( "create table t(id int primary key, v varchar(10000))" );
            PreparedStatement ps = con.prepareStatement( "insert into t values(?, ?)" );
            ps.setInt( 1, 1 );
            ps.setString( 2, big ); // a request over 4 KB
            ps.executeUpdate();
            ps.setInt( 1, 2 );
            ps.setString( 2, "small" );
            ps.executeUpdate();
            ResultSet rs = con.createStatement().executeQuery( "select v from t order by id" );
            assertTrue( rs.next() );
            assertEquals( big, rs.getString( 1 ) );
            assertTrue( rs.next() );
            assertEquals( "small", rs.getString( 1 ) );
            assertFalse( rs.next() );
            assertEquals( "localhost", ((JJConnection)con).getClientHostName() );
            // While the connection is open, exactly one client is registered, even though it
            // arrives by HTTP.
            assertEquals( 1, server.getConnectedClientCount() );
        } finally {
            gateway.stop();
        }
        // Checked after both the connection and the gateway are closed, so the server must have
        // let go of the tunnelled client.
        assertEquals( 0, clientsAfterCloses( 0 ) );
    }
}
