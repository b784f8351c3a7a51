/*
 * Compares the driver's connection behaviour with a direct H2 connection on the same database. The
 * first test walks through auto-commit, commit and rollback as a second client sees them, then
 * isolation, read-only, catalog, nativeSQL, the client host name and closing. The second test uses
 * reflection to call each DatabaseMetaData method that takes no argument or one int and returns
 * boolean, int or String, and compares the results with H2's. It then compares the rows of several
 * metadata result sets.
 */
package com.inet.jj;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Jobs 13 and 14: connection settings and transactions, and DatabaseMetaData. */
class ConnectionTest extends ServerTestBase {

    static int count( Connection con ) throws SQLException {
        ResultSet rs = con.createStatement().executeQuery( "select count(*) from t" );
        rs.next();
        return rs.getInt( 1 );
    }

    @Test
    void settingsAndTransactions() throws Exception {
        // h2 is a direct connection used as the reference; con and other reach the same database
        // through the server.
        try( Connection h2 = direct( "tx" ); Connection con = connect( "tx" ); Connection other = connect( "tx" ) ) {
            con.createStatement().executeUpdate( "create table t(id int)" );
            assertTrue( con.getAutoCommit() );
            con.setAutoCommit( false );
            assertFalse( con.getAutoCommit() );
            con.createStatement().executeUpdate( "insert into t values(1)" );
            // With auto-commit off the insert is uncommitted, so the second client still counts 0
            // until commit.
            assertEquals( 0, count( other ) );
            con.commit();
            assertEquals( 1, count( other ) );
            con.createStatement().executeUpdate( "insert into t values(2)" );
            // Rollback discards only row 2; row 1 was committed, so con counts 1.
            con.rollback();
            assertEquals( 1, count( con ) );
            con.setAutoCommit( true );

            // Each setting is read back through the driver to confirm it took effect on the
            // backend connection.
            con.setTransactionIsolation( Connection.TRANSACTION_SERIALIZABLE );
            assertEquals( Connection.TRANSACTION_SERIALIZABLE, con.getTransactionIsolation() );
            con.setReadOnly( true );
            assertTrue( con.isReadOnly() );
            con.setReadOnly( false );
            assertEquals( h2.getCatalog(), con.getCatalog() );
            con.setCatalog( con.getCatalog() );
            assertEquals( h2.nativeSQL( "select {fn ucase('a')}" ), con.nativeSQL( "select {fn ucase('a')}" ) );
            // The client connects from the local machine, hence localhost.
            assertEquals( "localhost", ((com.inet.jj.cli.JJConnection)con).getClientHostName() );
            Thread.sleep( 600 ); // isClosed asks the server only after a pause
            assertFalse( con.isClosed() );
            con.close();
            assertTrue( con.isClosed() );
            // After close, creating a statement fails with the communication state 08S01.
            assertEquals( "08S01", org.junit.jupiter.api.Assertions.assertThrows( SQLException.class, con::createStatement ).getSQLState() );
        }
    }

    /**
     * Joins each row's column values with '|', so two result sets compare as lists of strings.
     */
    static List<String> rows( ResultSet rs ) throws SQLException {
        List<String> rows = new ArrayList<>();
        int n = rs.getMetaData().getColumnCount();
        while( rs.next() ) {
            StringBuilder row = new StringBuilder();
            for( int c = 1; c <= n; c++ ) {
                row.append( rs.getObject( c ) ).append( '|' );
            }
            rows.add( row.toString() );
        }
        return rows;
    }

    /**
     * A method that throws on either side yields the marker "error" instead of ending the loop;
     * other reflection errors still propagate.
     */
    static Object call( Method m, Object target, Object... args ) throws Exception {
        try {
            return m.invoke( target, args );
        } catch( InvocationTargetException e ) {
            return "error";
        }
    }

    @Test
    void databaseMetaDataAsH2GivesIt() throws Exception {
        // Methods left out of the comparison: the driver's own name and version, the connection
        // object and batch support.
        List<String> local = Arrays.asList( "getConnection", "getDriverName", "getDriverVersion", "getDriverMajorVersion",
                                            "getDriverMinorVersion", "supportsBatchUpdates" );
        try( Connection h2 = direct( "meta" ); Connection con = connect( "meta" ) ) {
            h2.createStatement().executeUpdate( "create table t(id int primary key, name varchar(20) not null)" );
            DatabaseMetaData expected = h2.getMetaData();
            DatabaseMetaData md = con.getMetaData();
            int compared = 0;
            for( Method m : DatabaseMetaData.class.getMethods() ) {
                Class<?> r = m.getReturnType();
                // Only boolean, int and String results are compared, since equals can check them
                // directly.
                if( local.contains( m.getName() ) || !( r == boolean.class || r == int.class || r == String.class ) ) {
                    continue;
                }
                Object direct = null;
                Object remote = null;
                if( m.getParameterCount() == 0 ) {
                    direct = call( m, expected );
                    remote = call( m, md );
                } else if( Arrays.equals( m.getParameterTypes(), new Class<?>[] { int.class } ) ) {
                    direct = call( m, expected, ResultSet.TYPE_SCROLL_INSENSITIVE );
                    remote = call( m, md, ResultSet.TYPE_SCROLL_INSENSITIVE );
                } else {
                    continue;
                }
                // the JDBC 3 and 4 additions are refused by the driver
                if( !"error".equals( remote ) ) {
                    // Where the driver answers, it must match H2 exactly, and if H2 threw, the
                    // driver's answer must be "error" too.
                    assertEquals( direct, remote, m.getName() );
                    compared++;
                }
            }
            // At least 125 methods must be compared, so a driver that refused most of them cannot
            // pass by being skipped.
            assertTrue( compared >= 125, "compared " + compared );
            assertTrue( md.supportsConvert( java.sql.Types.INTEGER, java.sql.Types.VARCHAR ) );
            // Metadata result sets are compared row by row as text, limited to table T wherever a
            // name pattern is given.
            assertEquals( rows( expected.getTables( null, null, "T", null ) ), rows( md.getTables( null, null, "T", null ) ) );
            assertEquals( rows( expected.getTables( null, null, "%", new String[] { "BASE TABLE" } ) ),
                          rows( md.getTables( null, null, "%", new String[] { "BASE TABLE" } ) ) );
            assertEquals( rows( expected.getColumns( null, null, "T", "%" ) ), rows( md.getColumns( null, null, "T", "%" ) ) );
            assertEquals( rows( expected.getPrimaryKeys( null, null, "T" ) ), rows( md.getPrimaryKeys( null, null, "T" ) ) );
            assertEquals( rows( expected.getTypeInfo() ), rows( md.getTypeInfo() ) );
            assertEquals( rows( expected.getSchemas() ), rows( md.getSchemas() ) );
            assertEquals( rows( expected.getIndexInfo( null, null, "T", false, false ) ),
                          rows( md.getIndexInfo( null, null, "T", false, false ) ) );
        }
    }
}
