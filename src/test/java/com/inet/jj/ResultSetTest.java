/*
 * Checks that the driver's ResultSet, reached through the test server, gives the same values and
 * metadata as H2 read directly, and that it scrolls, fetches, updates and fills lists correctly. A
 * shared table t is created once in H2's in-memory database "rs", which the driver's connections
 * reach by the same name. Row 1 holds a value of each type, row 2 holds nulls, and rows 3 to 12
 * hold only id and v. The ids 1 to 12 therefore double as row numbers in the scroll checks.
 */
package com.inet.jj;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.inet.jj.cli.JJResultSet;

/** Jobs 8 to 11: read, scroll, change a ResultSet and fill lists from it. */
class ResultSetTest extends ServerTestBase {

    /**
     * The alias ident repeats id as column 13, so lookups by label and findColumn can be checked
     * against a column that is not in the table.
     */
    static final String QUERY = "select id, i, l, s, d, n, v, dt, tm, ts, bo, bin, id as ident from t order by id";

    @BeforeAll
    static void data() throws Exception {
        // direct opens H2 with DB_CLOSE_DELAY=-1, so the tables outlive this connection and are
        // still there for the driver's later connections to the same database name.
        try( Connection con = direct( "rs" ) ) {
            Statement st = con.createStatement();
            st.executeUpdate( "create table t(id int primary key, i int, l bigint, s smallint, d double, n decimal(10,3),"
                              + " v varchar(20), dt date, tm time, ts timestamp, bo boolean, bin varbinary(10))" );
            st.executeUpdate( "insert into t values(1, 7, 1234567890, 3, 2.25, 1.125, '42', '2024-01-31', '01:02:03',"
                              + " '2024-01-31 01:02:03.5', true, X'0102')" );
            // Every column but the key is null here, so the getters' null handling and wasNull are
            // compared on the second row.
            st.executeUpdate( "insert into t values(2, null, null, null, null, null, null, null, null, null, null, null)" );
            // Adds rows 3 to 12 with v set to 'row3' up to 'row12', giving 12 rows in all for the
            // scroll tests.
            st.executeUpdate( "insert into t(id, v) select x, 'row' || x from system_range(3, 12)" );
            st.executeUpdate( "create table big(id int primary key, v varchar(40))" );
            // The 3000 rows in big let the forward-only test read far more than a handful of rows
            // in one pass.
            st.executeUpdate( "insert into big select x, 'value number ' || x from system_range(1, 3000)" );
        }
    }

    @Test
    void gettersAndMetaDataAsH2GivesThem() throws Exception {
        // The same query runs on both connections and the two cursors step together, so every
        // getter of the driver is checked against H2's answer for the same row and column.
        try( Connection h2 = direct( "rs" ); Connection con = connect( "rs" ) ) {
            ResultSet expected = h2.createStatement().executeQuery( QUERY );
            ResultSet rs = con.createStatement().executeQuery( QUERY );
            // Only rows 1 and 2 are compared: the full row and the null row.
            for( int row = 0; row < 2; row++ ) {
                assertTrue( expected.next() );
                assertTrue( rs.next() );
                // Columns 1 to 11 go through getString; bin at 12 is left to getBytes below.
                for( int c = 1; c <= 11; c++ ) {
                    // the driver writes a boolean as Boolean.toString, H2 in upper case
                    assertTrue( String.valueOf( expected.getString( c ) ).equalsIgnoreCase( String.valueOf( rs.getString( c ) ) ),
                                "getString " + c );
                    // wasNull is read right after getString, so it reports on that call; on row 2
                    // it matches H2 for every column, the key included.
                    assertEquals( expected.wasNull(), rs.wasNull(), "wasNull " + c );
                    assertEquals( expected.getObject( c ) == null, rs.getObject( c ) == null );
                }
                // Columns 1 to 6 are the numeric ones, each read as int, long, double and float;
                // for example d 2.25 and n 1.125 must convert to an int exactly as H2 converts
                // them.
                for( int c = 1; c <= 6; c++ ) {
                    assertEquals( expected.getInt( c ), rs.getInt( c ), "getInt " + c );
                    assertEquals( expected.getLong( c ), rs.getLong( c ), "getLong " + c );
                    assertEquals( expected.getDouble( c ), rs.getDouble( c ), "getDouble " + c );
                    assertEquals( expected.getFloat( c ), rs.getFloat( c ), "getFloat " + c );
                }
                assertEquals( expected.getBigDecimal( "n" ), rs.getBigDecimal( "n" ) );
                assertEquals( expected.getShort( "s" ), rs.getShort( "s" ) );
                // v holds '42' in row 1, so getInt parses it to 42; the label is written in upper
                // case to check that lookup by label ignores case.
                assertEquals( expected.getInt( "v" ), rs.getInt( "V" ) );
                // a zone's getter leaves the row's value as it was for the plain getters below
                Calendar cal = Calendar.getInstance( TimeZone.getTimeZone( "GMT+05:00" ) );
                assertEquals( expected.getDate( 8, cal ), rs.getDate( 8, cal ) );
                assertEquals( expected.getTime( 9, cal ), rs.getTime( 9, cal ) );
                assertEquals( expected.getTimestamp( 10, cal ), rs.getTimestamp( 10, cal ) );
                // The scale form cuts n 1.125 to one decimal place, and both sides must round it
                // the same way.
                assertEquals( expected.getBigDecimal( 6, 1 ), rs.getBigDecimal( 6, 1 ) );
                assertEquals( expected.getDate( "dt" ), rs.getDate( "dt" ) );
                assertEquals( expected.getTime( "tm" ), rs.getTime( "tm" ) );
                assertEquals( expected.getTimestamp( "ts" ), rs.getTimestamp( "ts" ) );
                // These are cross-type reads: a timestamp read as a date and a date read as a
                // timestamp.
                assertEquals( expected.getDate( "ts" ), rs.getDate( "ts" ) );
                assertEquals( expected.getTimestamp( "dt" ), rs.getTimestamp( "dt" ) );
                assertEquals( expected.getBoolean( "bo" ), rs.getBoolean( "bo" ) );
                assertArrayEquals( expected.getBytes( "bin" ), rs.getBytes( "bin" ) );
                assertEquals( expected.getInt( "ident" ), rs.getInt( "ident" ) );
            }
            // findColumn counts from 1, so the alias in the last place of the 13-column select is
            // 13.
            assertEquals( 13, rs.findColumn( "ident" ) );
            // An unknown label and an index past the last column, 14, fail with different SQL
            // states.
            assertEquals( "S0022", assertThrows( SQLException.class, () -> rs.findColumn( "nosuch" ) ).getSQLState() );
            assertEquals( "S1002", assertThrows( SQLException.class, () -> rs.getString( 14 ) ).getSQLState() );

            // Each property below is compared on all 13 columns, so the alias column must also
            // report its name, label and table as H2 does.
            ResultSetMetaData em = expected.getMetaData();
            ResultSetMetaData md = rs.getMetaData();
            assertEquals( em.getColumnCount(), md.getColumnCount() );
            for( int c = 1; c <= em.getColumnCount(); c++ ) {
                assertEquals( em.getColumnName( c ), md.getColumnName( c ) );
                assertEquals( em.getColumnLabel( c ), md.getColumnLabel( c ) );
                assertEquals( em.getColumnType( c ), md.getColumnType( c ) );
                assertEquals( em.getColumnTypeName( c ), md.getColumnTypeName( c ) );
                assertEquals( em.getColumnClassName( c ), md.getColumnClassName( c ) );
                assertEquals( em.getTableName( c ), md.getTableName( c ) );
                assertEquals( em.getSchemaName( c ), md.getSchemaName( c ) );
                assertEquals( em.getCatalogName( c ), md.getCatalogName( c ) );
                assertEquals( em.getPrecision( c ), md.getPrecision( c ) );
                assertEquals( em.getScale( c ), md.getScale( c ) );
                assertEquals( em.getColumnDisplaySize( c ), md.getColumnDisplaySize( c ) );
                assertEquals( em.isNullable( c ), md.isNullable( c ) );
                assertEquals( em.isAutoIncrement( c ), md.isAutoIncrement( c ) );
                assertEquals( em.isCaseSensitive( c ), md.isCaseSensitive( c ) );
                assertEquals( em.isCurrency( c ), md.isCurrency( c ) );
                assertEquals( em.isSigned( c ), md.isSigned( c ) );
                assertEquals( em.isSearchable( c ), md.isSearchable( c ) );
                assertEquals( em.isReadOnly( c ), md.isReadOnly( c ) );
                assertEquals( em.isWritable( c ), md.isWritable( c ) );
                assertEquals( em.isDefinitelyWritable( c ), md.isDefinitelyWritable( c ) );
            }
        }
    }

    /**
     * Reads the first column; in the scroll tests that is id, which for table t equals the row
     * number.
     */
    static int id( ResultSet rs ) throws SQLException {
        return rs.getInt( 1 );
    }

    @Test
    void scrollInEveryDirection() throws Exception {
        try( Connection con = connect( "rs" ) ) {
            // A scroll-insensitive cursor is needed for last, previous, absolute and relative; the
            // 12 ids run from 1 to 12 in order.
            ResultSet rs = con.createStatement( ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY )
                              .executeQuery( "select id from t order by id" );
            assertTrue( rs.isBeforeFirst() );
            assertTrue( rs.next() );
            assertTrue( rs.isFirst() );
            // last moves to row 12, and previous then steps back to 11.
            assertTrue( rs.last() );
            assertEquals( 12, id( rs ) );
            assertEquals( 12, rs.getRow() );
            assertTrue( rs.isLast() );
            assertTrue( rs.previous() );
            assertEquals( 11, id( rs ) );
            // absolute(4) lands on id 4, then relative(3) reaches 7 and relative(-2) reaches 5.
            assertTrue( rs.absolute( 4 ) );
            assertEquals( 4, id( rs ) );
            assertFalse( rs.isFirst() );
            assertFalse( rs.isLast() );
            assertTrue( rs.relative( 3 ) );
            assertEquals( 7, id( rs ) );
            assertTrue( rs.relative( -2 ) );
            assertEquals( 5, rs.getRow() );
            // relative leaves the cursor on a row that is neither first nor last
            assertTrue( rs.first() );
            assertTrue( rs.relative( 1 ) );
            assertFalse( rs.isFirst() );
            // absolute(-1) counts from the end, so it lands on row 12; relative(-3) then reaches
            // row 9.
            assertTrue( rs.absolute( -1 ) );
            assertTrue( rs.relative( -3 ) );
            assertFalse( rs.isLast() );
            rs.afterLast();
            // From after the last row, relative(-2) lands on row 11, whose id equals its row
            // number.
            assertTrue( rs.relative( -2 ) );
            assertEquals( rs.getRow(), id( rs ) );
            assertTrue( rs.absolute( -2 ) );
            assertEquals( 11, id( rs ) );
            assertTrue( rs.first() );
            assertEquals( 1, id( rs ) );
            // An absolute position past the 12 rows returns false and leaves the cursor after the
            // last row, just as relative(5) from row 12 does below.
            assertFalse( rs.absolute( 20 ) );
            assertTrue( rs.isAfterLast() );
            rs.afterLast();
            assertTrue( rs.previous() );
            assertEquals( 12, id( rs ) );
            assertFalse( rs.relative( 5 ) );
            assertTrue( rs.isAfterLast() );
        }
    }

    @Test
    void beforeFirstThenNextGivesTheFirstRow() throws Exception {
        try( Connection con = connect( "rs" ) ) {
            ResultSet rs = con.createStatement( ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY )
                              .executeQuery( "select id from t order by id" );
            // beforeFirst must reset the cursor from any row, whether reached by last or by
            // absolute, so that next yields row 1 again and then row 2.
            assertTrue( rs.last() );
            rs.beforeFirst();
            assertTrue( rs.next() );
            assertEquals( 1, id( rs ) );
            assertTrue( rs.absolute( 3 ) );
            rs.beforeFirst();
            assertTrue( rs.next() );
            assertEquals( 1, id( rs ) );
            assertTrue( rs.next() );
            assertEquals( 2, id( rs ) );
        }
    }

    @Test
    void forwardOnlyReadsManyRows() throws Exception {
        try( Connection con = connect( "rs" ) ) {
            // A plain statement gives a forward-only cursor over all 3000 rows of big; ordering by
            // id means the n-th row holds id n and 'value number n'.
            ResultSet rs = con.createStatement().executeQuery( "select id, v from big order by id" );
            int n = 0;
            while( rs.next() ) {
                n++;
                assertEquals( n, rs.getInt( 1 ) );
                assertEquals( "value number " + n, rs.getString( 2 ) );
                // getRow must keep counting across the whole result, so it equals n on every row
                // up to 3000.
                assertEquals( n, rs.getRow() );
            }
            assertEquals( 3000, n );
            // Once next has returned false, it keeps returning false.
            assertFalse( rs.next() );
        }
    }

    @Test
    void changeDataThroughTheResultSet() throws Exception {
        try( Connection con = connect( "rs" ) ) {
            Statement st = con.createStatement();
            // Table u is created through the driver in the same database as t, with the rows 1 one
            // 10, 2 two 20 and 3 three 30.
            st.executeUpdate( "create table u(id int primary key, name varchar(20), amount int)" );
            st.executeUpdate( "insert into u values(1, 'one', 10), (2, 'two', 20), (3, 'three', 30)" );
            // A scrollable, updatable cursor allows updating, deleting and inserting rows, as well
            // as absolute and refreshRow later on.
            ResultSet rs = con.createStatement( ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE )
                              .executeQuery( "select id, name, amount from u order by id" );
            assertEquals( ResultSet.CONCUR_UPDATABLE, rs.getConcurrency() );
            assertTrue( rs.next() );
            rs.updateString( "name", "uno" );
            rs.updateInt( 3, 11 );
            // The pending update is visible to the getter before updateRow sends name uno and
            // amount 11 to the database.
            assertEquals( "uno", rs.getString( 2 ) );
            rs.updateRow();
            assertTrue( rs.next() );
            rs.updateInt( 3, 99 );
            // cancelRowUpdates drops the pending 99, so row 2 still reads 20 before it is deleted.
            rs.cancelRowUpdates();
            assertEquals( 20, rs.getInt( 3 ) );
            rs.deleteRow();
            // After the delete, next moves on to row 3, which moveToCurrentRow returns to once the
            // insert is done.
            assertTrue( rs.next() );
            // The insert row takes id 4, name four and a null amount; insertRow writes it without
            // moving the cursor off row 3.
            rs.moveToInsertRow();
            rs.updateInt( 1, 4 );
            rs.updateString( 2, "four" );
            rs.updateNull( 3 );
            rs.insertRow();
            rs.moveToCurrentRow();
            assertEquals( "three", rs.getString( 2 ) );
            assertTrue( rs.absolute( 1 ) );
            // The change comes from another statement, so only refreshRow makes the cursor see
            // amount 12 in place of the 11 it wrote.
            st.executeUpdate( "update u set amount = 12 where id = 1" );
            rs.refreshRow();
            assertEquals( 12, rs.getInt( 3 ) );
            // After refreshRow, none of the row state flags is set for row 1.
            assertFalse( rs.rowUpdated() );
            assertFalse( rs.rowInserted() );
            assertFalse( rs.rowDeleted() );

            // Reads the table back as one string: row 2 is gone, row 1 has uno and 12, and the
            // null amount of row 4 shows as -1 through coalesce.
            ResultSet check = st.executeQuery( "select group_concat(id || ':' || name || ':' || coalesce(amount, -1) order by id) from u" );
            check.next();
            assertEquals( "1:uno:12,3:three:30,4:four:-1", check.getString( 1 ) );

            // A statement created without CONCUR_UPDATABLE gives a read-only result, on which any
            // update call fails with S1000.
            ResultSet readOnly = st.executeQuery( "select * from u" );
            readOnly.next();
            assertEquals( "S1000", assertThrows( SQLException.class, () -> readOnly.updateInt( 1, 5 ) ).getSQLState() );
        }
    }

    @Test
    void fillListsFromColumns() throws Exception {
        try( Connection con = connect( "rs" ) ) {
            Statement st = con.createStatement( ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY );
            // fillList belongs to the driver's own JJResultSet, so the cast only works on results
            // from the driver; the query gives ids 1 to 4.
            JJResultSet rs = (JJResultSet)st.executeQuery( "select id, v from t where id <= 4 order by id" );
            Vector ids = new Vector();
            // fillList adds the value of one column from every row to the list, here the ids as
            // Integer 1 to 4.
            rs.fillList( 1, ids );
            assertEquals( Arrays.asList( 1, 2, 3, 4 ), ids );
            Vector first = new Vector();
            Vector second = new Vector();
            // Names and lists are paired by position: column v goes to first and id goes to
            // second, so the columns need not be named in select order.
            rs.fillLists( new String[] { "v", "id" }, new Object[] { first, second } );
            // Row 2's null v appears as a null element.
            assertEquals( Arrays.asList( "42", null, "row3", "row4" ), first );
            assertEquals( ids, second );
            // the cursor stays where it was
            assertTrue( rs.next() );
            assertEquals( 1, rs.getInt( 1 ) );
            // A target that is not a list is refused with S1009, and a forward-only result cannot
            // be filled at all and fails with S1000.
            assertEquals( "S1009", assertThrows( SQLException.class, () -> rs.fillList( 1, "no list" ) ).getSQLState() );
            JJResultSet forward = (JJResultSet)con.createStatement().executeQuery( "select id from t" );
            assertEquals( "S1000", assertThrows( SQLException.class, () -> forward.fillList( 1, new Vector() ) ).getSQLState() );
        }
    }
}
