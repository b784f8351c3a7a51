/*
 * Exercises commands registered on the test server, both SQL templates and Java command factories,
 * as run from a client connection. Text templates carry %name% markers that the client fills
 * either by position or by name. The tests check case-insensitive lookup, replacing and removing
 * commands, and the error texts and SQL state S1000 for unknown or mismatched commands. They also
 * cover a Java command receiving named values, nulls and lobs, and a mode in which only commands
 * are accepted. The static RECORDED map is filled by the RECORD factory, so a test reads it only
 * after its executeUpdate.
 */
package com.inet.jj;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

import javax.sql.rowset.serial.SerialBlob;
import javax.sql.rowset.serial.SerialClob;

import org.junit.jupiter.api.Test;

import com.inet.jj.cli.JJConnection;
import com.inet.jj.cli.JJStatement;
import com.inet.jj.srv.JavaCommand;
import com.inet.jj.srv.JavaCommandFactory;

/** Jobs 15 and 19: SQL and Java commands of the server, run from the client. */
public class CommandTest extends ServerTestBase {

    /** Called by H2 through an alias. */
    public static String greet( String name ) {
        // Receives the value bound to %name% in the callGreet command below.
        return "hello " + name;
    }

    /** The named values the Java command "record" received last. */
    static final Map<String, Object> RECORDED = new HashMap<>();

    /** As an embedding program hands one in: a Java command that records its named values. */
    static final JavaCommandFactory RECORD = new JavaCommandFactory() {
        // Each call empties RECORDED first, so it holds only the values sent to the command
        // prepared last; the map is a static HashMap and is not synchronized.
        public JavaCommand prepareCommand( Connection conn ) {
            RECORDED.clear();
            return new JavaCommand() {
                // A repeated name overwrites its earlier entry, so the map keeps one value per
                // name.
                public void setObject( String name, Object value ) {
                    RECORDED.put( name, value );
                }

                // The number of distinct names received becomes the update count the client sees;
                // the Java command test expects 6 for six names.
                public int executeUpdate() {
                    return RECORDED.size();
                }
            };
        }
    };

    /**
     * The cast reaches the command methods that are not part of java.sql.Connection.
     */
    static JJConnection client( String database ) throws SQLException {
        return (JJConnection)connect( database );
    }

    @Test
    void textCommandsFromTheClient() throws Exception {
        try( JJConnection con = client( "text" ) ) {
            con.createStatement().executeUpdate( "create table t(id int primary key, name varchar(10))" );
            con.createStatement().executeUpdate( "create alias greet for 'com.inet.jj.CommandTest.greet'" );
            // The second argument is the SQL template; getOne has %id% both bare and inside a
            // quoted literal, and with id 2 the row named two passes the name test either way.
            server.addCommand( "add", "insert into t values(%id%, %name%)" );
            server.addCommand( "getOne", "select name from t where id = %id% and name <> '%id%'" );
            server.addCommand( "callGreet", "call greet(%name%)" );
            server.addCommand( "count", "select count(*) from t" );
            server.addCommand( "clear", "delete from t where id > 2" );

            // The second argument is the parameter count; positional setters fill the markers in
            // the order they appear, here 1 for %id% and "one" for %name%.
            PreparedStatement add = con.prepareCommand( "add", 2 );
            add.setInt( 1, 1 );
            add.setString( 2, "one" );
            assertEquals( 1, add.executeUpdate() );
            // The name matches regardless of case, and named setters may be called in any order.
            add = con.prepareCommand( "ADD", 2 );
            ((com.inet.jj.cli.JJPreparedStatement)add).setObject( "name", "two" );
            ((com.inet.jj.cli.JJPreparedStatement)add).setObject( "id", 2 );
            assertEquals( 1, add.executeUpdate() );
            ((com.inet.jj.cli.JJPreparedStatement)add).setObject( "id", 3 );
            ((com.inet.jj.cli.JJPreparedStatement)add).setObject( "name", "three" );
            // Row 3 exists so that the clear command below has exactly one row to delete.
            add.executeUpdate();

            PreparedStatement getOne = con.prepareCommand( "getOne", 1 );
            ((com.inet.jj.cli.JJPreparedStatement)getOne).setObject( "id", 2 );
            ResultSet rs = getOne.executeQuery();
            assertTrue( rs.next() );
            assertEquals( "two", rs.getString( 1 ) );

            // A call template gives a CallableStatement whose function result comes back as a
            // one-row result set.
            CallableStatement call = con.prepareCallCommand( "callGreet", 1 );
            ((com.inet.jj.cli.JJPreparedStatement)call).setObject( "name", "you" );
            rs = call.executeQuery();
            assertTrue( rs.next() );
            assertEquals( "hello you", rs.getString( 1 ) );

            JJStatement st = (JJStatement)con.createStatement();
            // True here because count yields a result set, as with Statement.execute.
            assertTrue( st.executeCommand( "count" ) );
            rs = st.getResultSet();
            rs.next();
            assertEquals( 3, rs.getInt( 1 ) );
            // clear deletes ids above 2, which is only row 3, so the count then drops from 3 to 2.
            assertEquals( 1, st.executeUpdateCommand( "clear" ) );
            rs = st.executeQueryCommand( "count" );
            rs.next();
            assertEquals( 2, rs.getInt( 1 ) );
            // A second clear finds no rows: false for no result set and an update count of 0.
            assertFalse( st.executeCommand( "clear" ) );
            assertEquals( 0, st.getUpdateCount() );

            SQLException e = assertThrows( SQLException.class, () -> st.executeQueryCommand( "nosuch" ) );
            assertEquals( "S1000", e.getSQLState() );
            assertEquals( "[JJServer] Command 'nosuch' not found.", e.getMessage() );
            // An unknown name fails through a prepared command as well, with the same state.
            assertEquals( "S1000", assertThrows( SQLException.class, () -> con.prepareCommand( "nosuch", 0 ).executeQuery() ).getSQLState() );
            // named values on a plain statement are refused by the server
            com.inet.jj.cli.JJPreparedStatement plain = (com.inet.jj.cli.JJPreparedStatement)con.prepareStatement( "select ?" );
            // The error text below shows that, once a value is set by name, the server treats the
            // SQL text as a command name.
            plain.setObject( "id", 1 );
            assertEquals( "[JJServer] Prepared command 'select ?' with named parameters not found.",
                          assertThrows( SQLException.class, () -> plain.executeQuery() ).getMessage() );

            // removeCommand returns the template it removed, and st then fails on the next use of
            // that name.
            assertEquals( "select count(*) from t", server.removeCommand( "count" ) );
            assertNull( server.getCommand( "count" ) );
            assertEquals( "S1000", assertThrows( SQLException.class, () -> st.executeQueryCommand( "count" ) ).getSQLState() );
            // After all commands are removed, clear is gone too.
            server.removeAllCommands();
            assertEquals( "S1000", assertThrows( SQLException.class, () -> st.executeUpdateCommand( "clear" ) ).getSQLState() );
        }
    }

    @Test
    void javaCommandWithNamedValuesAndNulls() throws Exception {
        // Registered before connecting; the factory empties RECORDED when preparing, so earlier
        // contents do not leak into this check.
        server.addCommand( "record", RECORD );
        try( JJConnection con = client( "java" ) ) {
            // Six values are sent, so the command's executeUpdate answers 6, the size of RECORDED.
            com.inet.jj.cli.JJPreparedStatement ps = (com.inet.jj.cli.JJPreparedStatement)con.prepareCommand( "record", 6 );
            ps.setObject( "a", 5 );
            ps.setObject( "b", 6 );
            ps.setObject( "c", null );
            ps.setObject( "d", "x" );
            ps.setObject( "blob", new SerialBlob( new byte[] { 1, 2, 1, 3 } ) );
            ps.setObject( "clob", new SerialClob( "hello".toCharArray() ) );
            // Index 2 reaches b because it was the second name set, so positional setters address
            // the named values in the order they were first set.
            ps.setNull( 2, Types.INTEGER ); // b is null now, sent with its SQL type
            assertEquals( 6, ps.executeUpdate() );
            // the lobs a Java command receives search with 1-based positions
            assertEquals( 3, ((Blob)RECORDED.remove( "blob" )).position( new byte[] { 1, 3 }, 1 ) );
            // -1 means "x" does not occur in "hello".
            assertEquals( -1, ((Clob)RECORDED.remove( "clob" )).position( "x", 1 ) );
            // Both lobs were removed above, so only the four plain names remain; b and c must be
            // present with null values, not absent.
            Map<String, Object> expected = new HashMap<>();
            expected.put( "a", 5 );
            expected.put( "b", null );
            expected.put( "c", null );
            expected.put( "d", "x" );
            assertEquals( expected, RECORDED );
            // getCommand also ignores case and gives back a JavaCommandFactory for a Java command.
            assertTrue( server.getCommand( "RECORD" ) instanceof JavaCommandFactory );
        }
    }

    @Test
    void aJavaCommandIsNoTextCommand() throws Exception {
        // All three text-command methods on a statement refuse a Java command with one fixed
        // message.
        server.addCommand( "record", RECORD );
        try( JJConnection con = client( "nottext" ) ) {
            JJStatement st = (JJStatement)con.createStatement();
            String message = "[JJServer] Command 'record' is a JavaCommand. The command name passed to this method must relate to a text command.";
            SQLException e = assertThrows( SQLException.class, () -> st.executeCommand( "record" ) );
            assertEquals( message, e.getMessage() );
            assertEquals( "S1000", e.getSQLState() );
            assertEquals( message, assertThrows( SQLException.class, () -> st.executeQueryCommand( "record" ) ).getMessage() );
            assertEquals( message, assertThrows( SQLException.class, () -> st.executeUpdateCommand( "record" ) ).getMessage() );
        }
    }

    @Test
    void aCommandAddedAgainTakesItsNewParameters() throws Exception {
        try( JJConnection con = client( "again" ) ) {
            // The first template takes %a%: 4 * 2 gives 8.
            server.addCommand( "calc", "select %a% * 2" );
            com.inet.jj.cli.JJPreparedStatement ps = (com.inet.jj.cli.JJPreparedStatement)con.prepareCommand( "calc", 1 );
            ps.setObject( "a", 4 );
            ResultSet rs = ps.executeQuery();
            rs.next();
            assertEquals( 8, rs.getInt( 1 ) );
            // Adding under the same name replaces the template; a fresh prepareCommand then binds
            // %b%, so 4 + 1 gives 5.
            server.addCommand( "calc", "select %b% + 1" );
            ps = (com.inet.jj.cli.JJPreparedStatement)con.prepareCommand( "calc", 1 );
            ps.setObject( "b", 4 );
            rs = ps.executeQuery();
            rs.next();
            assertEquals( 5, rs.getInt( 1 ) );
        }
    }

    @Test
    void onlyCommandModeRefusesPlainSql() throws Exception {
        server.addCommand( "one", "select 1" );
        // The mode is set on the shared server, so the finally block turns it off again for other
        // tests.
        server.setOnlyCommandMode( true );
        try( JJConnection con = client( "only" ) ) {
            SQLException e = assertThrows( SQLException.class, () -> con.createStatement().executeQuery( "select 1" ) );
            assertEquals( "S1000", e.getSQLState() );
            assertEquals( "[JJServer] The server accepts only commands.", e.getMessage() );
            assertEquals( "S1000", assertThrows( SQLException.class, () -> con.prepareStatement( "select 1" ).executeQuery() ).getSQLState() );
            assertEquals( "S1000", assertThrows( SQLException.class, () -> con.createStatement().executeUpdate( "delete from x" ) ).getSQLState() );
            // Named commands still run through both a plain statement and a prepared command.
            ResultSet rs = ((JJStatement)con.createStatement()).executeQueryCommand( "one" );
            assertTrue( rs.next() );
            rs = con.prepareCommand( "one", 0 ).executeQuery();
            assertTrue( rs.next() );
            assertEquals( 1, rs.getInt( 1 ) );
        } finally {
            server.setOnlyCommandMode( false );
        }
    }
}
