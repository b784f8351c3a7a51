/*
 * Starts a server of its own, and separately drives many clients at once against the shared server
 * before stopping it. The first test calls JJServer.main on a free port and checks that a second
 * server on that port fails to bind but can still be stopped. The second runs six clients in
 * parallel, each on its own database, then checks what a stop does to an open client and to a new
 * one.
 */
package com.inet.jj;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.BindException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;

import com.inet.jj.srv.JJServer;

/** Job 17: start the server, serve many clients at once, stop it. */
class ServerLifecycleTest extends ServerTestBase {

    @Test
    void mainStartsAServerOnTheGivenPort() throws Exception {
        int other = freePort();
        // main takes the port as its first argument; the URL names host and port and then the
        // backend URL.
        JJServer.main( new String[] { String.valueOf( other ) } );
        try( Connection con = DriverManager.getConnection( "jdbc:inetjj:localhost:" + other + ";jdbc:h2:mem:main", "sa", "" ) ) {
            ResultSet rs = con.createStatement().executeQuery( "select 6 * 7" );
            rs.next();
            assertEquals( 42, rs.getInt( 1 ) );
        }
        // a server whose port is taken fails to start and still stops
        JJServer second = new JJServer( other );
        second.setLogLevel( JJServer.LOG_FATAL );
        assertThrows( BindException.class, second::start );
        second.stop();
    }

    @Test
    void manyClientsAtOnceThenStop() throws Exception {
        ExecutorService pool = Executors.newFixedThreadPool( 6 );
        List<Future<Integer>> results = new ArrayList<>();
        // Client n creates its own database many n, so the six create table calls do not collide,
        // and it inserts k = 0 to n, so it counts n + 1 rows: 1 for n = 0 up to 6 for n = 5.
        for( int i = 0; i < 6; i++ ) {
            int n = i;
            results.add( pool.submit( (Callable<Integer>)() -> {
                try( Connection con = connect( "many" + n ) ) {
                    Statement st = con.createStatement();
                    st.executeUpdate( "create table t(id int)" );
                    for( int k = 0; k <= n; k++ ) {
                        st.executeUpdate( "insert into t values(" + k + ")" );
                    }
                    ResultSet rs = st.executeQuery( "select count(*) from t" );
                    rs.next();
                    return rs.getInt( 1 );
                }
            } ) );
        }
        for( int i = 0; i < 6; i++ ) {
            assertEquals( i + 1, results.get( i ).get() );
        }
        pool.shutdown();

        Connection open = connect( "open" );
        open.createStatement().executeUpdate( "create table t(id int)" );
        // The six pooled clients have closed, and clientsAfterCloses waits up to 100 times 20 ms
        // until only the open client is left.
        assertEquals( 1, clientsAfterCloses( 1 ) );
        server.stop();
        assertEquals( 0, server.getConnectedClientCount() );
        // After stop, both the open connection's next call and any new connect fail with 08S01.
        assertEquals( "08S01", assertThrows( SQLException.class,
                                             () -> open.createStatement().executeQuery( "select * from t" ) ).getSQLState() );
        assertEquals( "08S01", assertThrows( SQLException.class, () -> connect( "after" ) ).getSQLState() );
    }
}
