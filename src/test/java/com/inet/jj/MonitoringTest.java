/*
 * Connects one client and opens one of each kind of server object: a statement with an open result
 * set, a prepared statement, a callable statement and a Java command. It then checks each
 * monitoring getter on the server, overall and for the client's host. The executing-commands list
 * is checked to be empty after an error reply. The hold alias, with the STARTED and RELEASE
 * latches, catches a statement while it runs. Finally the test closes the Java command and the
 * callable statement and checks that their counts fall to zero.
 */
package com.inet.jj;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.io.PrintStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import com.inet.jj.cli.JJConnection;
import com.inet.jj.srv.JavaCommand;
import com.inet.jj.srv.JavaCommandFactory;

/** Job 21: the monitoring getters, with a client connected. */
public class MonitoringTest extends ServerTestBase {

    /**
     * Counted down inside hold, so the test knows the statement has reached the backend and is
     * executing.
     */
    static final CountDownLatch STARTED = new CountDownLatch( 1 );

    /**
     * Counted down by the test to let hold return. hold waits at most 10 seconds for it.
     */
    static final CountDownLatch RELEASE = new CountDownLatch( 1 );

    /** Called by H2 through an alias: holds a statement in execution until the test releases it. */
    public static int hold() throws InterruptedException {
        // Signals first, then waits. The await result is not checked, so hold returns 1 after 10
        // seconds either way.
        STARTED.countDown();
        RELEASE.await( 10, TimeUnit.SECONDS );
        return 1;
    }

    @Test
    void everyGetterCountsWhatTheClientOpened() throws Exception {
        // debug logging makes the server record the opened commands
        server.setLogLevel( com.inet.jj.srv.JJServer.LOG_DEBUG );
        // Log output goes to a stream that discards it; only the recorded commands are needed.
        server.setLogStream( new PrintStream( OutputStream.nullOutputStream() ) );
        // The "noop" factory returns a plain JavaCommand for any connection.
        server.addCommand( "noop", new JavaCommandFactory() {
            public JavaCommand prepareCommand( java.sql.Connection conn ) {
                return new JavaCommand();
            }
        } );
        // Lower bound for the client's initial time, which is checked below.
        long before = System.currentTimeMillis();
        try( Connection con = connect( "mon" ) ) {
            Statement st = con.createStatement();
            st.executeUpdate( "create table t(id int)" );
            st.executeUpdate( "create alias hold for 'com.inet.jj.MonitoringTest.hold'" );
            // The result set is left open, so getOpenResultSetCount sees exactly one.
            st.executeQuery( "select id from t" ); // its result set stays open
            PreparedStatement ps = con.prepareStatement( "insert into t values(?)" );
            ps.setInt( 1, 1 );
            ps.executeUpdate();
            CallableStatement cs = con.prepareCall( "{? = call abs(cast(? as int))}" );
            cs.registerOutParameter( 1, Types.INTEGER );
            cs.setInt( 2, -3 );
            cs.executeUpdate();
            // Opens the registered command through the driver. It is counted by
            // getOpenJavaCommandCount, separately from the other statements.
            PreparedStatement command = ((JJConnection)con).prepareCommand( "noop", 0 );
            command.executeUpdate();

            assertEquals( 1, server.getConnectedClientCount() );
            List<?> hosts = server.getConnectedHostNames();
            assertEquals( 1, hosts.size() );
            String host = (String)hosts.get( 0 );
            // Filtering by the backend URL the client uses gives the full host list; a URL no
            // client uses gives none.
            assertEquals( hosts, server.getConnectedHostNames( "jdbc:h2:mem:MON" ) );
            assertEquals( 0, server.getConnectedHostNames( "jdbc:h2:mem:other" ).size() );
            // The single backend connection is in use, so none are free.
            assertEquals( 1, server.getDBConnectionCount() );
            assertEquals( 1, server.getDBConnectionCount( host ) );
            assertEquals( 0, server.getDBFreeConnectionCount() );
            assertEquals( 1, server.getOpenStatementCount() );
            assertEquals( 1, server.getOpenStatementCount( host ) );
            assertEquals( 1, server.getOpenPreparedStatementCount() );
            assertEquals( 1, server.getOpenPreparedStatementCount( host ) );
            assertEquals( 1, server.getOpenCallableStatementCount() );
            assertEquals( 1, server.getOpenCallableStatementCount( host ) );
            assertEquals( 1, server.getOpenJavaCommandCount() );
            assertEquals( 1, server.getOpenJavaCommandCount( host ) );
            assertEquals( 1, server.getOpenResultSetCount() );
            assertEquals( 1, server.getOpenResultSetCount( host ) );
            assertEquals( 0, server.getOpenStatementCount( "nohost" ) );
            long initial = server.getInitialTime( host );
            assertTrue( initial >= before && initial <= System.currentTimeMillis() );
            // The opened commands are recorded only because the log level was set to debug above.
            assertTrue( server.getOpenedCommands().containsAll( Arrays.asList( "select id from t", "insert into t values(?)",
                                                                               "noop" ) ), server.getOpenedCommands().toString() );
            assertEquals( server.getOpenedCommands(), server.getOpenedCommands( host ) );
            // the server clears a request's command right after its reply went out, an error's too
            assertEquals( "42S02", assertThrows( SQLException.class, () -> st.executeQuery( "select * from no_such_table" ) ).getSQLState() );
            // Polls up to 50 times at 20 ms each, about one second, for the list to empty.
            for( int i = 0; i < 50 && server.getCurrentExecutingCommands().size() > 0; i++ ) {
                Thread.sleep( 20 );
            }
            assertEquals( 0, server.getCurrentExecutingCommands().size() );

            // a statement in execution; taking its stream wakes the driver's ping thread, which
            // is given time to settle first
            Statement holding = con.createStatement();
            Thread.sleep( 500 );
            // The query runs on its own thread because hold blocks until RELEASE is counted down.
            Thread running = new Thread( () -> {
                try {
                    holding.executeQuery( "select hold()" );
                } catch( SQLException e ) {
                    throw new RuntimeException( e );
                }
            } );
            running.start();
            assertTrue( STARTED.await( 10, TimeUnit.SECONDS ) );
            // While hold runs, its SQL is the only executing command, both overall and for this
            // host.
            assertEquals( Arrays.asList( "select hold()" ), server.getCurrentExecutingCommands() );
            assertEquals( Arrays.asList( "select hold()" ), server.getCurrentExecutingCommands( host ) );
            RELEASE.countDown();
            // join waits until the query has returned, so the connection is free again before the
            // closes below.
            running.join();

            // closing the Java command lowers its own count only
            command.close();
            con.getCatalog(); // takes the released stream and sends the pending close
            cs.close();
            // Sends the callable statement's pending close in the same way, before the counts are
            // read.
            con.getCatalog();
            assertEquals( 0, server.getOpenJavaCommandCount() );
            assertEquals( 0, server.getOpenCallableStatementCount() );
        }
    }
}
