/*
 * Runs SQL through the driver's Statement and checks the results. It covers query, update and
 * execute with their update counts and result sets, as well as statement settings and escapes. It
 * also covers backend errors, cancelling a running query, and batches with a failing entry. Each
 * test uses its own in-memory database, so the table names do not clash.
 */
package com.inet.jj;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/** Jobs 3 and 4: SQL through a Statement, and Statement batches. */
class StatementTest extends ServerTestBase {

    @Test
    void executeQueryUpdateAndExecute() throws Exception {
        try( Connection con = connect( "stmt" ) ) {
            Statement st = con.createStatement();
            // execute returns false for a statement without a result set, and the insert's three
            // rows give an update count of 3.
            assertFalse( st.execute( "create table t(id int primary key, name varchar(10))" ) );
            assertEquals( 3, st.executeUpdate( "insert into t values(1, 'a'), (2, 'b'), (3, 'c')" ) );
            assertTrue( st.execute( "select name from t order by id" ) );
            // After a select the update count is -1; getMoreResults finds no further result, so
            // the count stays -1.
            assertEquals( -1, st.getUpdateCount() );
            ResultSet rs = st.getResultSet();
            assertTrue( rs.next() );
            assertEquals( "a", rs.getString( 1 ) );
            assertFalse( st.getMoreResults() );
            assertEquals( -1, st.getUpdateCount() );
            assertFalse( st.execute( "update t set name = 'x' where id > 1" ) );
            // The update touches ids 2 and 3, so the names are now a, x and x.
            assertEquals( 2, st.getUpdateCount() );

            // maxRows 2 cuts the three rows to two; the other settings are only read back.
            st.setMaxRows( 2 );
            st.setFetchSize( 1 );
            st.setQueryTimeout( 7 );
            st.setEscapeProcessing( true );
            st.setCursorName( "c1" );
            assertEquals( 2, st.getMaxRows() );
            assertEquals( 1, st.getFetchSize() );
            assertEquals( 7, st.getQueryTimeout() );
            // The {fn ucase} escape must reach H2 in a form it can run, upper-casing a and x.
            rs = st.executeQuery( "select {fn ucase(name)} from t order by id" );
            assertTrue( rs.next() );
            assertEquals( "A", rs.getString( 1 ) );
            assertTrue( rs.next() );
            assertEquals( "X", rs.getString( 1 ) );
            assertFalse( rs.next() );
            st.close();
            // A closed statement refuses further queries.
            assertThrows( SQLException.class, () -> st.executeQuery( "select 1" ) );
        }
    }

    @Test
    void anSqlErrorCarriesTheBackendsMessageAndState() throws Exception {
        SQLException expected;
        try( Connection h2 = direct( "err" ) ) {
            // H2's own error for the same query sets the expected state and text; the driver adds
            // the prefix "[JJServer] " to the message.
            expected = assertThrows( SQLException.class, () -> h2.createStatement().executeQuery( "select * from nosuch" ) );
            try( Connection con = connect( "err" ) ) {
                SQLException e = assertThrows( SQLException.class, () -> con.createStatement().executeQuery( "select * from nosuch" ) );
                assertEquals( expected.getSQLState(), e.getSQLState() );
                assertEquals( "[JJServer] " + expected.getMessage(), e.getMessage() );
                // the connection stays usable
                ResultSet rs = con.createStatement().executeQuery( "select 1" );
                assertTrue( rs.next() );
            }
        }
    }

    @Test
    void cancelStopsARunningQuery() throws Exception {
        try( Connection con = connect( "cancel" ) ) {
            Statement st = con.createStatement();
            st.executeQuery( "select 1" );
            SQLException[] failure = new SQLException[1];
            Thread running = new Thread( () -> {
                try {
                    // The cross join counts 2000000000 times 100 rows, enough to keep running
                    // until it is cancelled.
                    st.executeQuery( "select count(*) from system_range(1, 2000000000) a, system_range(1, 100) b" );
                } catch( SQLException e ) {
                    failure[0] = e;
                }
            } );
            running.start();
            // a cancel that comes before the query runs is lost, so it is sent until the query ends
            for( int i = 0; i < 40 && running.isAlive(); i++ ) {
                running.join( 500 );
                st.cancel();
            }
            running.join( 5000 );
            assertFalse( running.isAlive() );
            // The cancelled query fails in the query thread with H2's state 57014.
            assertEquals( "57014", failure[0].getSQLState() );
        }
    }

    @Test
    void getResultSetAfterAnUpdateIsNull() throws Exception {
        try( Connection con = connect( "nors" ) ) {
            Statement st = con.createStatement();
            st.executeUpdate( "create table t(id int)" );
            assertTrue( st.execute( "select * from t" ) );
            assertFalse( st.execute( "insert into t values(1)" ) );
            // After an update, getResultSet is null while the update count is 1; after
            // getMoreResults moves past a select, it is null too.
            assertNull( st.getResultSet() );
            assertEquals( 1, st.getUpdateCount() );
            assertTrue( st.execute( "select * from t" ) );
            assertFalse( st.getMoreResults() );
            assertNull( st.getResultSet() );
        }
    }

    @Test
    void batchAndItsFailure() throws Exception {
        try( Connection con = connect( "batch" ) ) {
            Statement st = con.createStatement();
            st.executeUpdate( "create table t(id int primary key)" );
            st.addBatch( "insert into t values(1)" );
            st.addBatch( "insert into t values(2), (3)" );
            st.addBatch( "delete from t where id > 1" );
            // The counts follow the batch order: one row, then two rows, then the delete removes
            // ids 2 and 3. A second executeBatch returns an empty array, so the batch is empty
            // once it has run.
            assertArrayEquals( new int[] { 1, 2, 2 }, st.executeBatch() );
            assertArrayEquals( new int[0], st.executeBatch() );

            st.addBatch( "insert into t values(5)" );
            st.addBatch( "insert into t values(1)" );
            st.addBatch( "insert into t values(6)" );
            BatchUpdateException e = assertThrows( BatchUpdateException.class, st::executeBatch );
            // The duplicate id 1 fails with 23505 and is marked EXECUTE_FAILED, yet the insert of
            // 6 still runs after it, leaving ids 1, 5 and 6 as three rows.
            assertArrayEquals( new int[] { 1, Statement.EXECUTE_FAILED, 1 }, e.getUpdateCounts() );
            assertEquals( "23505", e.getSQLState() );
            ResultSet rs = st.executeQuery( "select count(*) from t" );
            rs.next();
            assertEquals( 3, rs.getInt( 1 ) );
        }
    }
}
