/*
 * Checks connections made through the driver to the test server. Clients on the same backend URL
 * see the same in-memory database, while clients on other URLs do not. Backend logins are kept
 * apart by user and password, and malformed URLs or an unreachable port give the expected SQL
 * states.
 */
package com.inet.jj;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;

/** Job 1: connect through the server, several clients at once, each on its own backend URL. */
class ConnectTest extends ServerTestBase {

    /**
     * Reads the single count(*) value of table t on the given connection.
     */
    static int count( Connection con ) throws SQLException {
        ResultSet rs = con.createStatement().executeQuery( "select count(*) from t" );
        rs.next();
        return rs.getInt( 1 );
    }

    @Test
    void clientsOnTheSameAndOnDifferentUrlsAtOnce() throws Exception {
        // a1 and a2 use the same name and so share a database; b and c each get their own.
        try( Connection a1 = connect( "a" ); Connection a2 = connect( "a" ); Connection b = connect( "b" );
             Connection c = connect( "c" ) ) {
            a1.createStatement().executeUpdate( "create table t(id int)" );
            a1.createStatement().executeUpdate( "insert into t values(1), (2)" );
            b.createStatement().executeUpdate( "create table t(id int)" );
            b.createStatement().executeUpdate( "insert into t values(1)" );
            c.createStatement().executeUpdate( "create table t(id int)" );
            // the second client of a sees the first one's table; b and c keep their own
            assertEquals( 2, count( a2 ) );
            assertEquals( 1, count( b ) );
            assertEquals( 0, count( c ) );
        }
    }

    @Test
    void theUserIsPartOfTheBackendConnection() throws Exception {
        try( Connection admin = connect( "users" ) ) {
            admin.createStatement().executeUpdate( "create user reader password 'pw'" );
        }
        // The message of a wrong-password login is kept so that the later attempt can be checked
        // to fail the same way after the right password succeeded.
        String wrong = assertThrows( SQLException.class,
                                     () -> DriverManager.getConnection( url( "jdbc:h2:mem:users" ), "reader", "wrong" ) ).getMessage();
        // the admin's backend connection is idle in the pool now; another user must not get it
        try( Connection reader = DriverManager.getConnection( url( "jdbc:h2:mem:users" ), "reader", "pw" ) ) {
            // current_user must report the user of this login, not the admin whose backend
            // connection was opened first.
            ResultSet rs = reader.createStatement().executeQuery( "select current_user" );
            rs.next();
            assertEquals( "READER", rs.getString( 1 ) );
        }
        // nor does a wrong password get the reader's
        assertEquals( wrong, assertThrows( SQLException.class,
                                           () -> DriverManager.getConnection( url( "jdbc:h2:mem:users" ), "reader", "wrong" ) ).getMessage() );
    }

    @Test
    void badUrlsAndNoServer() throws Exception {
        // There is no ';' and no driver URL after the host part, so the driver rejects this with
        // 01S00 before opening any socket.
        SQLException e = assertThrows( SQLException.class,
                                       () -> DriverManager.getConnection( "jdbc:inetjj:localhost:" + port ) );
        assertEquals( "01S00", e.getSQLState() );
        // A non-numeric port x1 and an empty port after ':' are both rejected as invalid URLs.
        e = assertThrows( SQLException.class, () -> DriverManager.getConnection( "jdbc:inetjj:localhost:x1;jdbc:h2:mem:x" ) );
        assertEquals( "01S00", e.getSQLState() );
        e = assertThrows( SQLException.class, () -> DriverManager.getConnection( "jdbc:inetjj:localhost:;jdbc:h2:mem:x" ) );
        assertEquals( "01S00", e.getSQLState() );
        // The test expects no listener on this port, so the socket connect fails and the
        // IOException is wrapped with state 08S01.
        int unused = freePort();
        e = assertThrows( SQLException.class,
                          () -> DriverManager.getConnection( "jdbc:inetjj:localhost:" + unused + ";jdbc:h2:mem:x" ) );
        assertEquals( "08S01", e.getSQLState() );
        assertTrue( e.getMessage().contains( "Connection refused" ), e.getMessage() );
    }
}
