/*
 * Checks through the server that PreparedStatement parameters of every setter type arrive with
 * their values. It also checks that a statement can be run again with changed values and through
 * execute, and that an unset parameter or an index out of range fails with its SQL state. The
 * batch tests check that each added row keeps its own values and stream lengths.
 */
package com.inet.jj;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

import org.junit.jupiter.api.Test;

/** Jobs 5 and 6: PreparedStatement parameters of every type, and PreparedStatement batches. */
class PreparedStatementTest extends ServerTestBase {

    /**
     * 21 columns in the same order as parameters 1 to 21 of everyParameterTypeArrives. nul
     * receives setNull.
     */
    static final String TABLE = "create table t(id int primary key, i int, l bigint, s smallint, b tinyint, f real,"
                                + " d double, n decimal(10,2), v varchar(20), c varchar(20), dt date, tm time,"
                                + " ts timestamp, bo boolean, bin varbinary(20), a varchar(20), bs varbinary(20),"
                                + " cs varchar(20), bl blob, cl clob, nul int)";

    @Test
    void everyParameterTypeArrives() throws Exception {
        Date date = Date.valueOf( "2024-02-29" );
        Time time = Time.valueOf( "13:14:15" );
        Timestamp stamp = Timestamp.valueOf( "2024-02-29 13:14:15.123" );
        try( Connection con = connect( "params" ) ) {
            con.createStatement().executeUpdate( TABLE );
            // 21 placeholders, one for each column of TABLE.
            PreparedStatement ps = con.prepareStatement( "insert into t values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)" );
            ps.setInt( 1, 1 );
            ps.setInt( 2, -5 );
            // 1L << 40 is 1099511627776, which is beyond int range, so the bigint must keep the
            // full long.
            ps.setLong( 3, 1L << 40 );
            // 300 does not fit in a byte, so smallint values must not be narrowed.
            ps.setShort( 4, (short)300 );
            ps.setByte( 5, (byte)-7 );
            ps.setFloat( 6, 1.5f );
            ps.setDouble( 7, 2.25 );
            ps.setBigDecimal( 8, new BigDecimal( "12.34" ) );
            ps.setString( 9, "text" );
            // A char array sent to a varchar column reads back as the string "chars".
            ps.setObject( 10, "chars".toCharArray() );
            ps.setDate( 11, date );
            ps.setTime( 12, time );
            ps.setTimestamp( 13, stamp );
            ps.setBoolean( 14, true );
            ps.setBytes( 15, new byte[] { 1, 2, 3 } );
            // Each stream's length argument equals its content: 5 bytes here, then 2 bytes and 6
            // characters below.
            ps.setAsciiStream( 16, new ByteArrayInputStream( "ascii".getBytes( StandardCharsets.US_ASCII ) ), 5 );
            ps.setBinaryStream( 17, new ByteArrayInputStream( new byte[] { 9, 8 } ), 2 );
            ps.setCharacterStream( 18, new StringReader( "reader" ), 6 );
            // Bytes sent as VARBINARY into the blob column, read back through getBlob.
            ps.setObject( 19, new byte[] { 4, 5 }, Types.VARBINARY );
            ps.setObject( 20, "clob", Types.VARCHAR );
            ps.setNull( 21, Types.INTEGER );
            assertEquals( 1, ps.executeUpdate() );

            ResultSet rs = con.createStatement().executeQuery( "select * from t" );
            assertTrue( rs.next() );
            assertEquals( -5, rs.getInt( "i" ) );
            assertEquals( 1L << 40, rs.getLong( "l" ) );
            assertEquals( 300, rs.getShort( "s" ) );
            assertEquals( -7, rs.getByte( "b" ) );
            assertEquals( 1.5f, rs.getFloat( "f" ) );
            assertEquals( 2.25, rs.getDouble( "d" ) );
            assertEquals( new BigDecimal( "12.34" ), rs.getBigDecimal( "n" ) );
            assertEquals( "text", rs.getString( "v" ) );
            assertEquals( "chars", rs.getString( "c" ) );
            assertEquals( date, rs.getDate( "dt" ) );
            assertEquals( time, rs.getTime( "tm" ) );
            assertEquals( stamp, rs.getTimestamp( "ts" ) );
            assertTrue( rs.getBoolean( "bo" ) );
            assertArrayEquals( new byte[] { 1, 2, 3 }, rs.getBytes( "bin" ) );
            assertEquals( "ascii", rs.getString( "a" ) );
            assertArrayEquals( new byte[] { 9, 8 }, rs.getBytes( "bs" ) );
            assertEquals( "reader", rs.getString( "cs" ) );
            assertArrayEquals( new byte[] { 4, 5 }, rs.getBlob( "bl" ).getBytes( 1, 2 ) );
            assertEquals( "clob", rs.getString( "cl" ) );
            // getInt on SQL NULL returns 0, and wasNull tells it apart from a stored 0.
            assertEquals( 0, rs.getInt( "nul" ) );
            assertTrue( rs.wasNull() );

            // the same statement again, with execute and with other values
            ps.setInt( 1, 2 );
            // Parameters not reset here keep their first-run values; a null string stores NULL.
            ps.setString( 9, null );
            // setObject with an Integer fills the int column i, read back as 9.
            ps.setObject( 2, Integer.valueOf( 9 ) );
            // streams are read once: new ones for the second run
            ps.setAsciiStream( 16, new ByteArrayInputStream( "x".getBytes( StandardCharsets.US_ASCII ) ), 1 );
            ps.setBinaryStream( 17, new ByteArrayInputStream( new byte[] { 1 } ), 1 );
            ps.setCharacterStream( 18, new StringReader( "y" ), 1 );
            // execute returns false for an update, and its count is then available from
            // getUpdateCount.
            assertFalse( ps.execute() );
            assertEquals( 1, ps.getUpdateCount() );
            PreparedStatement query = con.prepareStatement( "select i, v from t where id = ?" );
            query.setInt( 1, 2 );
            rs = query.executeQuery();
            assertTrue( rs.next() );
            assertEquals( 9, rs.getInt( 1 ) );
            assertNull( rs.getString( 2 ) );
            // No row has id 3, so execute returns true with an empty result set.
            query.setInt( 1, 3 );
            assertTrue( query.execute() );
            assertFalse( query.getResultSet().next() );
        }
    }

    @Test
    void unsetParameterAndBadIndex() throws Exception {
        try( Connection con = connect( "unset" ) ) {
            PreparedStatement ps = con.prepareStatement( "select ? + ?" );
            ps.setInt( 1, 1 );
            // Parameter 2 was never set, so execution fails with 07001.
            assertEquals( "07001", assertThrows( SQLException.class, ps::executeQuery ).getSQLState() );
            // The statement has only two parameters and indexes start at 1, so both 3 and 0 fail
            // with S1093.
            assertEquals( "S1093", assertThrows( SQLException.class, () -> ps.setInt( 3, 1 ) ).getSQLState() );
            assertEquals( "S1093", assertThrows( SQLException.class, () -> ps.setInt( 0, 1 ) ).getSQLState() );
            // a '?' inside a literal is no parameter
            PreparedStatement literal = con.prepareStatement( "select '?', ?" );
            literal.setString( 1, "x" );
            ResultSet rs = literal.executeQuery();
            rs.next();
            assertEquals( "?x", rs.getString( 1 ) + rs.getString( 2 ) );
        }
    }

    @Test
    void batchOfRowsEachWithItsOwnValues() throws Exception {
        try( Connection con = connect( "pbatch" ) ) {
            con.createStatement().executeUpdate( "create table t(id int primary key, name varchar(10))" );
            PreparedStatement ps = con.prepareStatement( "insert into t values(?, ?)" );
            // Each pass sets new values before addBatch, so the three rows get ids 1 to 3 and
            // names n1 to n3.
            for( int i = 1; i <= 3; i++ ) {
                ps.setInt( 1, i );
                ps.setString( 2, "n" + i );
                ps.addBatch();
            }
            // executeBatch returns one update count per batched row.
            assertArrayEquals( new int[] { 1, 1, 1 }, ps.executeBatch() );
            // Concatenating the rows in id order shows each row kept its own pair: "1n1,2n2,3n3".
            ResultSet rs = con.createStatement().executeQuery( "select group_concat(id || name order by id) from t" );
            rs.next();
            assertEquals( "1n1,2n2,3n3", rs.getString( 1 ) );
        }
    }

    @Test
    void batchRowsKeepTheirOwnStreamLengths() throws Exception {
        try( Connection con = connect( "sbatch" ) ) {
            con.createStatement().executeUpdate( "create table t(id int primary key, b varbinary(20), c varchar(20))" );
            PreparedStatement ps = con.prepareStatement( "insert into t values(?, ?, ?)" );
            ps.setInt( 1, 1 );
            // The rows declare different lengths (5 and 1 bytes, 9 and 2 characters), so each row
            // must keep its own length, not the one set last.
            ps.setBinaryStream( 2, new ByteArrayInputStream( new byte[] { 1, 2, 3, 4, 5 } ), 5 );
            ps.setCharacterStream( 3, new StringReader( "long text" ), 9 );
            ps.addBatch();
            ps.setInt( 1, 2 );
            ps.setBinaryStream( 2, new ByteArrayInputStream( new byte[] { 7 } ), 1 );
            ps.setCharacterStream( 3, new StringReader( "ab" ), 2 );
            ps.addBatch();
            assertArrayEquals( new int[] { 1, 1 }, ps.executeBatch() );
            ResultSet rs = con.createStatement().executeQuery( "select b, c from t order by id" );
            rs.next();
            assertArrayEquals( new byte[] { 1, 2, 3, 4, 5 }, rs.getBytes( 1 ) );
            assertEquals( "long text", rs.getString( 2 ) );
            rs.next();
            assertArrayEquals( new byte[] { 7 }, rs.getBytes( 1 ) );
            assertEquals( "ab", rs.getString( 2 ) );
        }
    }
}
