/*
 * Writes BLOB and CLOB columns through the server and reads them back in every way JDBC offers:
 * with the backend's own lobs, with the server's setLobToStream mode, with lobs built from non-lob
 * values, and with lobs copied to another row after their statement closed. BYTES and TEXT are
 * 10000-element fixtures built once in the static block. TEXT holds "needle" at index 5000, which
 * is 1-based position 5001, so the substring and position checks have a known target. writeAndRead
 * does the shared write-and-compare work for two of the tests, each in its own database.
 */
package com.inet.jj;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.rowset.serial.SerialBlob;
import javax.sql.rowset.serial.SerialClob;

import org.junit.jupiter.api.Test;

/** Job 12: BLOB and CLOB columns written and read through the server. */
class LobTest extends ServerTestBase {

    /**
     * Filled with (byte)(i * 7), which wraps past 127, so negative values are included. For
     * example, i = 20 gives 140, stored as -116. The sequence repeats every 256 indexes.
     */
    static final byte[] BYTES = new byte[10000];

    /**
     * 10000 letters cycling a to z, with "needle" over indexes 5000 to 5005.
     */
    static final String TEXT;

    static {
        StringBuilder text = new StringBuilder();
        for( int i = 0; i < BYTES.length; i++ ) {
            BYTES[i] = (byte)( i * 7 );
            text.append( (char)( 'a' + i % 26 ) );
        }
        // The replace covers exactly six characters, so the length stays 10000. In 1-based JDBC
        // positions the needle starts at 5001.
        text.replace( 5000, 5006, "needle" );
        TEXT = text.toString();
    }

    /**
     * Reads one char at a time until read returns -1, and leaves the reader open.
     */
    static String read( Reader reader ) throws Exception {
        StringBuilder text = new StringBuilder();
        for( int c; ( c = reader.read() ) >= 0; ) {
            text.append( (char)c );
        }
        return text.toString();
    }

    /** Writes the values five ways and checks what every reading way gives. */
    static void writeAndRead( String database ) throws Exception {
        // Each caller passes its own database name ("lobs", "streamed"), so the create table does
        // not collide.
        try( Connection con = connect( database ) ) {
            con.createStatement().executeUpdate( "create table t(id int primary key, b blob, c clob)" );
            PreparedStatement ps = con.prepareStatement( "insert into t values(?, ?, ?)" );
            ps.setInt( 1, 1 );
            // Row 1 uses a byte array and a string, row 2 uses Serial lobs, and row 3 uses streams
            // with their lengths.
            ps.setBytes( 2, BYTES );
            ps.setString( 3, TEXT );
            ps.executeUpdate();
            ps.setInt( 1, 2 );
            ps.setBlob( 2, new SerialBlob( BYTES ) );
            ps.setClob( 3, new SerialClob( TEXT.toCharArray() ) );
            ps.executeUpdate();
            ps.setInt( 1, 3 );
            // a stream that gives at most 1000 bytes a read
            ps.setBinaryStream( 2, new FilterInputStream( new ByteArrayInputStream( BYTES ) ) {
                public int read( byte[] b, int off, int len ) throws IOException {
                    // Caps each read at 1000 bytes, so all 10000 bytes arrive only if the reader
                    // keeps calling read until the stream ends.
                    return super.read( b, off, Math.min( len, 1000 ) );
                }
            }, BYTES.length );
            // The declared length is the full TEXT length of 10000.
            ps.setCharacterStream( 3, new StringReader( TEXT ), TEXT.length() );
            ps.executeUpdate();

            ResultSet rs = con.createStatement().executeQuery( "select b, c from t order by id" );
            // All three rows must read back identically, whichever way they were written.
            for( int row = 1; row <= 3; row++ ) {
                assertTrue( rs.next() );
                assertArrayEquals( BYTES, rs.getBytes( 1 ), "row " + row );
                assertArrayEquals( BYTES, rs.getBinaryStream( 1 ).readAllBytes() );
                assertEquals( TEXT, rs.getString( 2 ) );
                // TEXT has only ASCII letters, so decoding the ASCII stream as US-ASCII gives TEXT
                // back.
                assertEquals( TEXT, new String( rs.getAsciiStream( 2 ).readAllBytes(), StandardCharsets.US_ASCII ) );
                Blob blob = rs.getBlob( 1 );
                assertEquals( BYTES.length, blob.length() );
                assertArrayEquals( BYTES, blob.getBytes( 1, BYTES.length ) );
                // Blob positions are 1-based: position 5000 is index 4999, so two bytes from there
                // are BYTES[4999] and BYTES[5000].
                assertArrayEquals( new byte[] { BYTES[4999], BYTES[5000] }, blob.getBytes( 5000, 2 ) );
                assertArrayEquals( BYTES, blob.getBinaryStream().readAllBytes() );
                Clob clob = rs.getClob( 2 );
                assertEquals( TEXT.length(), clob.length() );
                assertEquals( TEXT, clob.getSubString( 1, TEXT.length() ) );
                // Position 5001 is index 5000, where the needle was placed.
                assertEquals( "needle", clob.getSubString( 5001, 6 ) );
                assertEquals( TEXT, read( clob.getCharacterStream() ) );
                assertEquals( TEXT, read( rs.getCharacterStream( 2 ) ) );
            }
            // an empty blob
            ps.setInt( 1, 4 );
            // Zero-length values must come back as empty arrays and streams from every getter.
            // getBytes(1, 0) asks for no bytes from the first position.
            ps.setBytes( 2, new byte[0] );
            ps.setString( 3, "" );
            ps.executeUpdate();
            rs = con.createStatement().executeQuery( "select b from t where id = 4" );
            assertTrue( rs.next() );
            assertEquals( 0, rs.getBytes( 1 ).length );
            assertEquals( 0, rs.getBinaryStream( 1 ).readAllBytes().length );
            assertEquals( 0, rs.getBlob( 1 ).getBytes( 1, 0 ).length );
            assertEquals( 0, rs.getBlob( 1 ).getBinaryStream().readAllBytes().length );
        }
    }

    @Test
    void lobColumnsWrittenAndRead() throws Exception {
        writeAndRead( "lobs" );
        // The same table is read once on the h2 connection and once through the server.
        try( Connection h2 = direct( "lobs" ); Connection con = connect( "lobs" ) ) {
            ResultSet expected = h2.createStatement().executeQuery( "select c from t" );
            expected.next();
            ResultSet rs = con.createStatement().executeQuery( "select c from t" );
            rs.next();
            // H2 does not search its lobs: the backend's answer comes through
            String state = assertThrows( SQLException.class, () -> expected.getClob( 1 ).position( "needle", 1 ) ).getSQLState();
            assertEquals( state, assertThrows( SQLException.class, () -> rs.getClob( 1 ).position( "needle", 1 ) ).getSQLState() );
        }
    }

    @Test
    void lobColumnsWrittenAndReadAsStreams() throws Exception {
        // Reset in finally, so the setting does not outlast this test when an assertion fails.
        server.setLobToStream( true );
        try {
            writeAndRead( "streamed" );
            try( Connection con = connect( "streamed" ) ) {
                ResultSet rs = con.createStatement().executeQuery( "select b, c from t where id = 1" );
                rs.next();
                // local lobs search themselves
                assertEquals( 5001, rs.getClob( 2 ).position( "needle", 1 ) );
                // The pattern is BYTES[5000..5002]. Because the bytes repeat every 256, the same
                // three bytes also sit at index 4744. Starting at position 4900 skips that copy
                // and leaves 5001.
                assertEquals( 5001, rs.getBlob( 1 ).position( new byte[] { BYTES[5000], BYTES[5001], BYTES[5002] }, 4900 ) );
            }
        } finally {
            server.setLobToStream( false );
        }
    }

    @Test
    void lobsMadeFromLocalValues() throws Exception {
        try( Connection con = connect( "local" ) ) {
            // Neither column is a lob, so getBlob and getClob must build lobs from the fetched
            // values.
            ResultSet rs = con.createStatement().executeQuery( "select cast(X'01020301020304' as varbinary), 'hello world'" );
            rs.next();
            Blob blob = rs.getBlob( 1 );
            assertEquals( 7, blob.length() );
            // The bytes are 01 02 03 01 02 03 04. Positions 2 to 4 give 2, 3, 1.
            assertArrayEquals( new byte[] { 2, 3, 1 }, blob.getBytes( 2, 3 ) );
            // The 1,2,3 at position 1 is not followed by 4, so the first full match of 1,2,3,4 is
            // at 4. The pair 2,3 first appears at 2.
            assertEquals( 4, blob.position( new byte[] { 1, 2, 3, 4 }, 1 ) );
            assertEquals( 2, blob.position( new byte[] { 2, 3 }, 1 ) );
            Clob clob = rs.getClob( 2 );
            assertEquals( 11, clob.length() );
            assertEquals( "world", clob.getSubString( 7, 5 ) );
            // Positions 4 to 7 of "hello world" are "lo w".
            assertEquals( "lo w", clob.getSubString( 4, 4 ) );
            assertEquals( 7, clob.position( "wor", 1 ) );
            // A pattern that does not occur gives -1.
            assertEquals( -1, clob.position( "xyz", 1 ) );
            // such a clob is sent as text
            PreparedStatement ps = con.prepareStatement( "select ?" );
            ps.setObject( 1, clob );
            rs = ps.executeQuery();
            rs.next();
            assertEquals( "hello world", rs.getString( 1 ) );
            con.createStatement().executeUpdate( "create table t(id int primary key, c clob)" );
            con.createStatement().executeUpdate( "insert into t values(1, 'old')" );
            // The result set is scrollable and updatable, so updateObject can put the local clob's
            // text into the stored row.
            rs = con.createStatement( ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE ).executeQuery( "select id, c from t" );
            rs.next();
            rs.updateObject( 2, clob );
            rs.updateRow();
            rs = con.createStatement().executeQuery( "select c from t" );
            rs.next();
            assertEquals( "hello world", rs.getString( 1 ) );
        }
    }

    @Test
    void aLobCopiedToAnotherRowArrivesWhole() throws Exception {
        try( Connection con = connect( "copy" ) ) {
            con.createStatement().executeUpdate( "create table t(id int primary key, b blob, c clob)" );
            PreparedStatement insert = con.prepareStatement( "insert into t values(?, ?, ?)" );
            insert.setInt( 1, 1 );
            insert.setBytes( 2, BYTES );
            insert.setString( 3, TEXT );
            insert.executeUpdate();
            insert.close();
            PreparedStatement query = con.prepareStatement( "select b, c from t where id = 1" );
            ResultSet rs = query.executeQuery();
            rs.next();
            Blob blob = rs.getBlob( 1 );
            Clob clob = rs.getClob( 2 );
            // The query is closed before its lobs are used. The insert must still receive all
            // 10000 bytes and characters.
            query.close();
            PreparedStatement copy = con.prepareStatement( "insert into t values(2, ?, ?)" );
            copy.setBlob( 1, blob );
            copy.setClob( 2, clob );
            assertEquals( 1, copy.executeUpdate() );
            rs = con.createStatement().executeQuery( "select b, c from t where id = 2" );
            rs.next();
            assertArrayEquals( BYTES, rs.getBytes( 1 ) );
            assertEquals( TEXT, rs.getString( 2 ) );
        }
    }
}
