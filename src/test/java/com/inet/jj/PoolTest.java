/*
 * Tests the server's backend connection pool through data sources. When the pool is limited to one
 * connection, a second client waits for the login timeout and then fails with 08002. Idle
 * connections are reused without running initSQL again, and they are closed once a pool timeout is
 * set. A connection that the backend shut down leaves the pool.
 */
package com.inet.jj;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/** Job 20: the server's connection pool. */
class PoolTest extends ServerTestBase {

    /** How many values the sequence has given out. */
    static final String OPENED = "select base_value - 1 from information_schema.sequences where sequence_name = 'OPENED'";

    /**
     * Connects by data source name with null credentials, so the source's own settings apply.
     */
    static Connection client( String dataSource ) throws SQLException {
        return DriverManager.getConnection( url( dataSource ), null, null );
    }

    /**
     * Returns the first column of the first row as an int. The query must return at least one row.
     */
    static int queryInt( Connection con, String sql ) throws SQLException {
        ResultSet rs = con.createStatement().executeQuery( sql );
        rs.next();
        return rs.getInt( 1 );
    }

    @Test
    void aFullPoolWaitsAndThenRefuses() throws Exception {
        server.addUDS( "limited", null, "jdbc:h2:mem:limited" );
        // Only one backend connection is allowed, and a waiting client gives up after one second.
        server.setMaxConnectionCount( 1 );
        server.setPoolLoginTimeout( 1 );
        try( Connection first = client( "limited" ) ) {
            long start = System.currentTimeMillis();
            SQLException e = assertThrows( SQLException.class, () -> client( "limited" ) );
            assertEquals( "08002", e.getSQLState() );
            // The client waited at least 900 ms, which leaves margin below the one-second timeout.
            assertTrue( System.currentTimeMillis() - start >= 900 );
        } finally {
            server.setMaxConnectionCount( 0 );
        }
        // the released connection serves the next client
        try( Connection again = client( "limited" ) ) {
            assertEquals( 1, queryInt( again, "select 1" ) );
        }
    }

    @Test
    void idleConnectionsAreClosedAndInitSqlRunsOncePerConnection() throws Exception {
        try( Connection setup = connect( "idle" ) ) {
            setup.createStatement().executeUpdate( "create sequence opened" );
            Properties p = new Properties();
            p.put( "user", "sa" );
            // initSQL draws one sequence value each time it runs. With a and b open together,
            // OPENED reads 2.
            p.put( "initSQL", "select next value for opened" );
            server.addUDS( "counted", null, "jdbc:h2:mem:idle", p );
            try( Connection a = client( "counted" ); Connection b = client( "counted" ) ) {
                assertEquals( 2, queryInt( a, OPENED ) );
            }
            // both are idle now: a new client reuses one, initSQL does not run again
            try( Connection c = client( "counted" ) ) {
                // c reuses one of the two idle connections, so the count stays 2.
                assertEquals( 2, queryInt( c, OPENED ) );
            }
            int before = server.getDBConnectionCount();
            assertEquals( 2, server.getDBFreeConnectionCount() );
            // a timeout set from 0 starts a reaper at once
            server.setPoolTimeout( 0 );
            // A one-second timeout. The loop polls up to 50 times at 100 ms each, about five
            // seconds, for both free connections to be closed.
            server.setPoolTimeout( 1 );
            for( int i = 0; i < 50 && server.getDBFreeConnectionCount() > 0; i++ ) {
                Thread.sleep( 100 );
            }
            assertEquals( 0, server.getDBFreeConnectionCount() );
            // Only the two idle connections are closed; the total drops by exactly two.
            assertEquals( before - 2, server.getDBConnectionCount() );
        }
    }

    @Test
    void aConnectionTheBackendClosedLeavesThePool() throws Exception {
        try( Connection con = connect( "shut" ) ) {
            int before = server.getDBConnectionCount();
            // shutdown closes the H2 database under the pooled connection, and the call fails.
            assertThrows( SQLException.class, () -> con.createStatement().execute( "shutdown" ) );
            Thread.sleep( 600 ); // isClosed asks the server only after 500 ms without use
            assertTrue( con.isClosed() );
            // The pool drops the dead backend connection, so the total falls by one.
            assertEquals( before - 1, server.getDBConnectionCount() );
        }
    }
}
