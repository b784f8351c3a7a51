package com.inet.jj.srv;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * This class allows to access the server resources and implement the logic 
 * of the JJServer and the super-slim JJDriver architecture.<br>
 * 
 * <pre>
 * Example Java Command<br>
 * 
 *     myServer.addCommand( "HelloWorld", new JavaCommandFactory() {
 *         public JavaCommand prepareCommand( Connection conn ) throws SQLException {
 *             return new JavaCommand() {
 *                 public int executeUpdate() throws SQLException {
 *                     // print hello world to the server console
 *                     System.out.println( "Hello World" );
 *                     return 0;
 *                 }
 *             };
 *         }
 *     });
 *     
 *     To execute the command in the client programm.<br>
 *     <br>
 *     Connection conn = DriverManager.getConnection( "jdbc:eji:localhost:9876@HelloWorld" );
 *     Statement se = conn.createStatement();
 *     se.executeUpdate( "" );
 *     se.close();
 *     conn.close();
 * 
 * </pre>
 * 
 */
public class JavaCommandFactory {
	/**
	 * redirect to a call on a connection
	 */
	public JavaCommand prepareCallCommand( Connection conn ) throws SQLException {
		// Every factory method throws until overridden; a subclass overrides the variants its
		// clients reach, as the example overrides only prepareCommand(Connection).
		throw new SQLException( "Method not implemented." );
	}
	/**
	 * redirect to a call on a connection
	 */
	public JavaCommand prepareCallCommand( Connection conn, int type, int concurrency ) throws SQLException {
		throw new SQLException( "Method not implemented." );
	}
	public JavaCommand prepareCommand( Connection conn ) throws SQLException {
		throw new SQLException( "Method not implemented." );
	}
	/**
	 * The type and concurrency variants do not fall back to the one-argument versions, so they
	 * need their own override.
	 */
	public JavaCommand prepareCommand( Connection conn, int type, int concurrency ) throws SQLException {
		throw new SQLException( "Method not implemented." );
	}
}
