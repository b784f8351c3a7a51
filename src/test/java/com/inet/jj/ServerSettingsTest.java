/*
 * Checks three settings of the shared server: query statistics, the timeout for inactive clients
 * and the log level. Statistics are read back from the server by SQL text. The timeout test
 * changes a server-wide value and puts it back in finally. The log test starts a new server for
 * each level, so each log holds only that run.
 */
package com.inet.jj;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.inet.jj.srv.JJServer;
import com.inet.jj.srv.QueryStatistic;

/** Jobs 22, 23 and 24: query statistics, inactive clients and logging. */
class ServerSettingsTest extends ServerTestBase {

    @Test
    void queryStatisticsPerStatement() throws Exception {
        // Statistics are kept only while enabled, so this must come before the statements run.
        server.setEnableQueryStatistics( true );
        try( Connection con = connect( "stats" ) ) {
            Statement st = con.createStatement();
            st.executeUpdate( "create table t(id int)" );
            st.executeUpdate( "insert into t values(1)" );
            st.executeQuery( "select * from t" );
            st.executeQuery( "select * from t" );
            java.sql.PreparedStatement ps = con.prepareStatement( "select * from t where id = ?" );
            for( int i = 0; i < 3; i++ ) {
                ps.setInt( 1, i );
                ps.executeQuery();
            }
        }
        Map<?, ?> statistics = server.getQueryStatistics();
        // Entries are keyed by SQL text, so both executions of the same select count under one
        // key.
        QueryStatistic select = (QueryStatistic)statistics.get( "select * from t" );
        assertEquals( 2, select.getInvocations() );
        assertTrue( select.getMaxTime() <= select.getTotalTime() );
        assertEquals( 1, ((QueryStatistic)statistics.get( "insert into t values(1)" )).getInvocations() );
        // A prepared statement counts under its text with the placeholder, so three runs with
        // different parameters give 3; the key set is shown if the check fails.
        assertEquals( 3, ((QueryStatistic)statistics.get( "select * from t where id = ?" )).getInvocations(), statistics.keySet().toString() );
        server.setEnableQueryStatistics( false );
        // Turning statistics off leaves no map at all rather than an empty one.
        assertEquals( null, server.getQueryStatistics() );
    }

    @Test
    void anIdleClientIsClosed() throws Exception {
        server.setInactiveTimeout( 1 );
        try( Connection con = connect( "idle" ) ) {
            Statement st = con.createStatement();
            st.executeQuery( "select 1" );
            // The 2.5 s pause is longer than the timeout set above, so the server ends the
            // session; the next call then fails with 08S01 and leaves the connection closed.
            Thread.sleep( 2500 );
            SQLException e = assertThrows( SQLException.class, () -> st.executeQuery( "select 1" ) );
            assertEquals( "08S01", e.getSQLState() );
            assertTrue( con.isClosed() );
        } finally {
            // The shared server keeps this value for the class's other tests, so it is set back to
            // 900.
            server.setInactiveTimeout( 900 );
        }
    }

    /** Runs a client against a new server with the given log level and returns what it logged. */
    static String logOf( int level ) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int logPort = freePort();
        JJServer logged = new JJServer( logPort );
        // The PrintStream flushes as it writes, so everything the server logged is in out once the
        // server has stopped.
        logged.setLogStream( new PrintStream( out, true ) );
        logged.setLogLevel( level );
        logged.start();
        try( Connection con = DriverManager.getConnection( "jdbc:inetjj:localhost:" + logPort + ";jdbc:h2:mem:log", "sa", "" ) ) {
            // One good query and one failing query give the log a session, a request and an error
            // together with its SQL.
            con.createStatement().executeQuery( "select 1" );
            assertThrows( SQLException.class, () -> con.createStatement().executeQuery( "select nothing" ) );
        }
        logged.stop();
        return out.toString();
    }

    @Test
    void logLevels() throws Exception {
        // Each level adds lines to the one below it: fatal shows only the start, warning adds
        // sessions and the last SQL of the error, info adds system properties such as
        // java.version, and debug adds each request.
        String fatal = logOf( JJServer.LOG_FATAL );
        assertTrue( fatal.contains( "started..." ), fatal );
        assertFalse( fatal.contains( "new Session ID" ), fatal );
        String warning = logOf( JJServer.LOG_WARNING );
        assertTrue( warning.contains( "new Session ID" ), warning );
        assertTrue( warning.contains( "Last SQL: 'select nothing'" ), warning );
        assertFalse( warning.contains( "java.version" ), warning );
        String info = logOf( JJServer.LOG_INFO );
        assertTrue( info.contains( "java.version = " ), info );
        assertFalse( info.contains( "Request from Session ID" ), info );
        String debug = logOf( JJServer.LOG_DEBUG );
        assertTrue( debug.contains( "Request from Session ID" ), debug );
    }
}
