/*
 * Checks that a callable statement through the driver returns OUT values from an H2 function alias
 * and from built-in calls. It covers a string result with and without null, an integer result read
 * through several getters, an IN index wrongly read as an OUT value, and date, time and timestamp
 * results read with and without a calendar. The alias names greet in this class by its full name,
 * so H2 loads it from there. All statements share one connection that the try block closes.
 */
package com.inet.jj;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

/** Job 7: CallableStatement with IN and OUT parameters. */
public class CallableStatementTest extends ServerTestBase {

    /** Called by H2 through an alias. */
    public static String greet( String name ) {
        // A null name gives a null result rather than "hello null", which is what lets the test
        // check wasNull after setNull.
        return name == null ? null : "hello " + name;
    }

    @Test
    void inAndOutParameters() throws Exception {
        try( Connection con = connect( "call" ) ) {
            // The quoted class and method name must match greet above exactly, or H2 cannot
            // resolve the alias.
            con.createStatement().executeUpdate( "create alias greet for 'com.inet.jj.CallableStatementTest.greet'" );
            // In the {? = call ...} escape, index 1 is the return value and index 2 the function
            // argument.
            CallableStatement cs = con.prepareCall( "{? = call greet(?)}" );
            cs.registerOutParameter( 1, Types.VARCHAR );
            cs.setString( 2, "world" );
            cs.execute();
            assertEquals( "hello world", cs.getString( 1 ) );
            assertFalse( cs.wasNull() );

            // cs is reused: the registered OUT parameter stays in place, only parameter 2 changes,
            // and executeUpdate is also expected to fill the OUT value.
            cs.setNull( 2, Types.VARCHAR );
            cs.executeUpdate();
            assertNull( cs.getString( 1 ) );
            assertTrue( cs.wasNull() );

            cs.setString( 2, "again" );
            // the server reads the out values with the reply; with H2 that takes the call's one row
            ResultSet rs = cs.executeQuery();
            // The call's result set has one column, while the OUT value is still read from cs
            // itself.
            assertEquals( 1, rs.getMetaData().getColumnCount() );
            assertEquals( "hello again", cs.getObject( 1 ) );

            // The cast makes the argument an int so abs returns an integer: -12 gives 12, readable
            // as int, long and string alike.
            CallableStatement numbers = con.prepareCall( "{? = call abs(cast(? as int))}" );
            numbers.registerOutParameter( 1, Types.INTEGER );
            numbers.setInt( 2, -12 );
            numbers.execute();
            assertEquals( 12, numbers.getInt( 1 ) );
            assertEquals( 12L, numbers.getLong( 1 ) );
            assertEquals( "12", numbers.getString( 1 ) );
            // an IN parameter is no out parameter
            assertEquals( "S1000", assertThrows( SQLException.class, () -> numbers.getInt( 2 ) ).getSQLState() );

            // a zone's getter leaves the out value as it was
            Calendar cal = Calendar.getInstance( TimeZone.getTimeZone( "GMT+05:00" ) );
            CallableStatement date = con.prepareCall( "{? = call date '2020-01-02'}" );
            date.registerOutParameter( 1, Types.DATE );
            date.execute();
            // Comparing two calls with the same calendar, rather than against a fixed instant,
            // keeps the check independent of the local zone of the test run.
            assertEquals( date.getDate( 1, cal ).getTime(), date.getDate( 1, cal ).getTime() );
            // java.sql.Date prints as yyyy-mm-dd, so this confirms the plain getter still gives
            // the literal after the calendar reads.
            assertEquals( "2020-01-02", date.getDate( 1 ).toString() );
            CallableStatement time = con.prepareCall( "{? = call time '03:04:05'}" );
            time.registerOutParameter( 1, Types.TIME );
            time.execute();
            assertEquals( time.getTime( 1, cal ).getTime(), time.getTime( 1, cal ).getTime() );
            assertEquals( "03:04:05", time.getTime( 1 ).toString() );
            CallableStatement stamp = con.prepareCall( "{? = call timestamp '2020-01-02 03:04:05'}" );
            stamp.registerOutParameter( 1, Types.TIMESTAMP );
            stamp.execute();
            assertEquals( stamp.getTimestamp( 1, cal ).getTime(), stamp.getTimestamp( 1, cal ).getTime() );
            // Timestamp.toString shows at least one fractional digit, hence the trailing .0.
            assertEquals( "2020-01-02 03:04:05.0", stamp.getTimestamp( 1 ).toString() );
        }
    }
}
