package com.inet.jj;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

class ServerStartTest extends ServerTestBase {

    @Test
    void createInsertAndReadBackThroughTheServer() throws Exception {
        try( Connection con = connect( "start" ) ) {
            Statement st = con.createStatement();
            st.executeUpdate( "create table t(id int primary key, name varchar(20))" );
            assertEquals( 2, st.executeUpdate( "insert into t values(1, 'one'), (2, 'two')" ) );
            ResultSet rs = st.executeQuery( "select id, name from t order by id" );
            assertTrue( rs.next() );
            assertEquals( 1, rs.getInt( 1 ) );
            assertEquals( "one", rs.getString( "name" ) );
            assertTrue( rs.next() );
            assertEquals( 2, rs.getInt( "id" ) );
            assertEquals( "two", rs.getString( 2 ) );
            assertFalse( rs.next() );
        }
    }
}
