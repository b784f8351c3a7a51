/*
 * Tests that data sources registered on the server under a name can be reached by clients through
 * that name, and that unknown or removed names fail with SQL state IM002. user(name) connects by
 * name and returns the backend's current_user, which shows which login each source used. Both
 * tests keep a direct client connection open while they register, query and remove sources.
 */
package com.inet.jj;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/** Jobs 2 and 18: user data sources on the server, reached by name from the client. */
class DataSourceTest extends ServerTestBase {

    /**
     * Connects by data source name with null user and password, so any login must come from the
     * registered source. Returns the first row's current_user, for example "READER" for withUser.
     */
    static String user( String name ) throws SQLException {
        try( Connection con = DriverManager.getConnection( url( name ), null, null ) ) {
            ResultSet rs = con.createStatement().executeQuery( "select current_user" );
            rs.next();
            return rs.getString( 1 );
        }
    }

    @Test
    void connectByDataSourceName() throws Exception {
        // a direct-URL client first: its pool entry must not break the data source pools
        try( Connection direct = connect( "ds" ) ) {
            // The user is created in the ds database, so withUser and props, which both point at
            // jdbc:h2:mem:ds, can log in as different users.
            direct.createStatement().executeUpdate( "create user reader password 'pw'" );
            server.addUDS( "plain", null, "jdbc:h2:mem:plain" );
            server.addUDS( "withUser", "org.h2.Driver", "jdbc:h2:mem:ds", "reader", "pw" );
            server.addUDS( "noUser", null, "jdbc:h2:mem:nouser", null, null );
            Properties p = new Properties();
            p.put( "user", "SA" );
            server.addUDS( "props", null, "jdbc:h2:mem:ds", p );
            // plain and noUser configure no user, and the test expects an empty current_user for
            // both.
            assertEquals( "", user( "plain" ) );
            assertEquals( "READER", user( "withUser" ) );
            assertEquals( "", user( "noUser" ) );
            assertEquals( "SA", user( "props" ) );
            // The source was registered as "props" but is found as "PROPS", so the lookup does not
            // depend on case, and its properties hold the url.
            assertEquals( "jdbc:h2:mem:ds", server.getUDS( "PROPS" ).getProperty( "url" ) );
            // server.getConnection takes a connection from the same data source on the server
            // side, with no client involved. It logs in as the configured user as well.
            try( Connection pooled = server.getConnection( "withUser" ) ) {
                ResultSet rs = pooled.createStatement().executeQuery( "select current_user" );
                rs.next();
                assertEquals( "READER", rs.getString( 1 ) );
            }
        }
    }

    @Test
    void unknownAndRemovedNames() throws Exception {
        try( Connection direct = connect( "other" ) ) {
            // A name that was never registered fails with IM002.
            SQLException e = assertThrows( SQLException.class, () -> user( "nosuch" ) );
            assertEquals( "IM002", e.getSQLState() );
            server.addUDS( "gone", null, "jdbc:h2:mem:removed" );
            server.addUDS( "alsoGone", null, "jdbc:h2:mem:removed" );
            assertEquals( "", user( "gone" ) );
            // removeUDS returns the removed entry's properties. After that the name fails like an
            // unknown one, while alsoGone, which has the same url, still connects.
            assertEquals( "jdbc:h2:mem:removed", server.removeUDS( "gone" ).getProperty( "url" ) );
            assertEquals( "IM002", assertThrows( SQLException.class, () -> user( "gone" ) ).getSQLState() );
            assertEquals( "", user( "alsoGone" ) );
            // After removeAllUDS, getUDS returns null, and both a client connect and a server-side
            // getConnection fail with IM002.
            server.removeAllUDS();
            assertNull( server.getUDS( "alsoGone" ) );
            assertEquals( "IM002", assertThrows( SQLException.class, () -> user( "alsoGone" ) ).getSQLState() );
            assertEquals( "IM002", assertThrows( SQLException.class, () -> server.getConnection( "alsoGone" ) ).getSQLState() );
        }
    }
}
