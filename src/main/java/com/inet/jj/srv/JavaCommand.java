/*
 * Supplies a CallableStatement in which every method has a do-nothing default, so a command
 * returned by a JavaCommandFactory subclass overrides only the calls it serves, as the
 * executeUpdate example in JavaCommandFactory shows. Query timeout, max rows, max field size and
 * fetch size are the only state: each setter stores its value in a field and the matching getter
 * returns it. All other setters discard their arguments, void methods return at once, and the
 * remaining getters and execute calls return null, false or 0. Every method declares SQLException
 * to match the interface, but none here throws it.
 */
package com.inet.jj.srv;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * This class allows to access the server resources and implement the logic
 * of the JJServer and the super-slim JJDriver architecture.
 * 
 */
public class JavaCommand implements CallableStatement {

	/**
	 * These four ints are the only state the class keeps, and each starts at 0 until its setter
	 * runs. The setters store the value as given, so setMaxRows(-5) followed by getMaxRows()
	 * returns -5, and setMaxRows(50) returns 50.
	 */
	private int queryTimeout;
	private int maxRows;
	private int maxFieldSize;
	private int fetchSize;

	/**
	 * The batch calls keep nothing. After any number of addBatch calls, executeBatch still returns
	 * null rather than an array of update counts, and clearBatch has nothing to clear.
	 */
	public void addBatch() throws SQLException {
	}

	public void addBatch(String sql) throws SQLException {
	}

	/**
	 * Returns at once, because nothing in this class tracks a running execution that could be
	 * interrupted.
	 */
	public void cancel() throws SQLException {
	}

	public void clearBatch() throws SQLException {
	}

	/**
	 * Parameters are never stored by the setters, so there is nothing to clear here.
	 */
	public void clearParameters() throws SQLException {
	}

	/**
	 * No warnings are ever recorded, and getWarnings returns null, so clearing has no effect.
	 */
	public void clearWarnings() throws SQLException {
	}

	/**
	 * Returning false tells a JDBC caller that the first result is not a ResultSet, so it goes on
	 * to getUpdateCount, which returns 0 here.
	 */
	public boolean execute() throws SQLException {
		return false;
	}

	public int[] executeBatch() throws SQLException {
		return null;
	}

	/**
	 * Reports 0 affected rows. The JavaCommandFactory example overrides this method to run its own
	 * work.
	 */
	public int executeUpdate() throws SQLException {
		return 0;
	}

	/**
	 * Returns null, so a caller gets no ResultSet to read. A subclass overrides this method to
	 * hand back rows.
	 */
	public ResultSet executeQuery() throws SQLException {
		return null;
	}

	/**
	 * The sql text is ignored by this overload and by the other String overloads that follow, so
	 * any statement text gives the same default result.
	 */
	public boolean execute(String sql) throws SQLException {
		return false;
	}

	public ResultSet executeQuery(String sql) throws SQLException {
		return null;
	}

	public int executeUpdate(String sql) throws SQLException {
		return 0;
	}

	/**
	 * The index-based getters never check parameterIndex. Any index, including 0 or -1, gives null
	 * for object types, 0 for numbers and false for booleans.
	 */
	public Array getArray(int i) throws SQLException {
		return null;
	}

	public BigDecimal getBigDecimal(int parameterIndex, int scale)
			throws SQLException {
		return null;
	}

	public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
		return null;
	}

	public Blob getBlob(int i) throws SQLException {
		return null;
	}

	public boolean getBoolean(int parameterIndex) throws SQLException {
		return false;
	}

	public byte getByte(int parameterIndex) throws SQLException {
		return 0;
	}

	public byte[] getBytes(int parameterIndex) throws SQLException {
		return null;
	}

	public Clob getClob(int i) throws SQLException {
		return null;
	}

	/**
	 * The base class keeps no reference to the Connection given to
	 * JavaCommandFactory.prepareCommand, so this returns null unless a subclass overrides it.
	 */
	public Connection getConnection() throws SQLException {
		return null;
	}

	public Date getDate(int parameterIndex, Calendar cal) throws SQLException {
		return null;
	}

	public Date getDate(int parameterIndex) throws SQLException {
		return null;
	}

	public double getDouble(int parameterIndex) throws SQLException {
		return 0;
	}

	/**
	 * Stays 0 whatever was passed to setFetchDirection, because that setter stores nothing.
	 */
	public int getFetchDirection() throws SQLException {
		return 0;
	}

	/**
	 * Returns the value last stored by setFetchSize: after setFetchSize(100) it returns 100, and
	 * before any call it returns 0.
	 */
	public int getFetchSize() throws SQLException {
		return fetchSize;
	}

	public float getFloat(int parameterIndex) throws SQLException {
		return 0;
	}

	public int getInt(int parameterIndex) throws SQLException {
		return 0;
	}

	public long getLong(int parameterIndex) throws SQLException {
		return 0;
	}

	public int getMaxFieldSize() throws SQLException {
		return maxFieldSize;
	}

	public int getMaxRows() throws SQLException {
		return maxRows;
	}

	/**
	 * Returns null, so a caller cannot learn column names or counts from this base class.
	 */
	public ResultSetMetaData getMetaData() throws SQLException {
		return null;
	}

	public Object getObject(int i, Map map) throws SQLException {
		return null;
	}

	public Object getObject(int parameterIndex) throws SQLException {
		return null;
	}

	public int getQueryTimeout() throws SQLException {
		return queryTimeout;
	}

	public Ref getRef(int i) throws SQLException {
		return null;
	}

	public ResultSet getResultSet() throws SQLException {
		return null;
	}

	public short getShort(int parameterIndex) throws SQLException {
		return 0;
	}

	public String getString(int parameterIndex) throws SQLException {
		return null;
	}

	public Time getTime(int parameterIndex, Calendar cal) throws SQLException {
		return null;
	}

	public Time getTime(int parameterIndex) throws SQLException {
		return null;
	}

	public Timestamp getTimestamp(int parameterIndex, Calendar cal)
			throws SQLException {
		return null;
	}

	public Timestamp getTimestamp(int parameterIndex) throws SQLException {
		return null;
	}

	/**
	 * Each index-based setter drops its value. Streams and readers passed in are neither read nor
	 * closed here, so they stay open for the caller to close.
	 */
	public void setArray(int i, Array x) throws SQLException {
	}

	public void setAsciiStream(int parameterIndex, InputStream x, int length)
			throws SQLException {
	}

	public void setBigDecimal(int parameterIndex, BigDecimal x)
			throws SQLException {
	}

	public void setBinaryStream(int parameterIndex, InputStream x, int length)
			throws SQLException {
	}

	public void setBlob(int i, Blob x) throws SQLException {
	}

	public void setBoolean(int parameterIndex, boolean x) throws SQLException {
	}

	public void setByte(int parameterIndex, byte x) throws SQLException {
	}

	public void setBytes(int parameterIndex, byte x[]) throws SQLException {
	}

	public void setCharacterStream(int parameterIndex, Reader reader, int length)
			throws SQLException {
	}

	public void setClob(int i, Clob x) throws SQLException {
	}

	public void setDate(int parameterIndex, Date x, Calendar cal)
			throws SQLException {
	}

	public void setDate(int parameterIndex, Date x) throws SQLException {
	}

	public void setDouble(int parameterIndex, double x) throws SQLException {
	}

	/**
	 * The direction is discarded, which is why getFetchDirection keeps returning 0.
	 */
	public void setFetchDirection(int direction) throws SQLException {
	}

	/**
	 * The parameter has the same name as the field, so the this qualifier is what makes the
	 * assignment reach the field; without it the value would only be assigned to the parameter and
	 * then lost.
	 */
	public void setFetchSize(int fetchSize) throws SQLException {
		this.fetchSize = fetchSize;
	}

	public void setFloat(int parameterIndex, float x) throws SQLException {
	}

	public void setInt(int parameterIndex, int x) throws SQLException {
	}

	public void setLong(int parameterIndex, long x) throws SQLException {
	}

	/**
	 * Stores max unchanged, and getMaxFieldSize returns it. Nothing in this class applies the
	 * limit to any data.
	 */
	public void setMaxFieldSize(int max) throws SQLException {
		this.maxFieldSize = max;
	}

	/**
	 * Stores max unchanged, and getMaxRows returns it. No rows are produced here, so no result is
	 * ever cut to this size.
	 */
	public void setMaxRows(int max) throws SQLException {
		this.maxRows = max;
	}

	public void setNull(int paramIndex, int sqlType) throws SQLException {
	}

	public void setNull(int paramIndex, int sqlType, String typeName)
			throws SQLException {
	}

	public void setObject(int parameterIndex, Object x) throws SQLException {
	}
	
	public void setObject(int parameterIndex, Object x, int targetSqlType)
		throws SQLException {
	}
	
	public void setObject(int parameterIndex, Object x, int targetSqlType,
		int scale) throws SQLException {
	}

	public void setObject(String parameterName, Object x) throws SQLException {
	}

	/**
	 * Keeps seconds only so that getQueryTimeout can report it back. No execute method here
	 * measures or enforces a timeout.
	 */
	public void setQueryTimeout(int seconds) throws SQLException {
		this.queryTimeout = seconds;
	}

	public void setRef(int i, Ref x) throws SQLException {
	}

	public void setShort(int parameterIndex, short x) throws SQLException {
	}

	public void setString(int parameterIndex, String x) throws SQLException {
	}

	public void setTime(int parameterIndex, Time x, Calendar cal)
			throws SQLException {
	}

	public void setTime(int parameterIndex, Time x) throws SQLException {
	}

	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal)
			throws SQLException {
	}

	public void setTimestamp(int parameterIndex, Timestamp x)
			throws SQLException {
	}

	public void setUnicodeStream(int parameterIndex, InputStream x, int length)
			throws SQLException {
	}

	/**
	 * Does nothing, so isClosed still returns false after close, and every other method keeps
	 * working as before.
	 */
	public void close() throws SQLException {
	}

	public void setCursorName(String name) throws SQLException {
	}

	public boolean execute(String sql, int autoGeneratedKeys)
			throws SQLException {
		return false;
	}

	public boolean execute(String sql, int[] columnIndexes) throws SQLException {
		return false;
	}

	public boolean execute(String sql, String[] columnNames)
			throws SQLException {
		return false;
	}

	public void setEscapeProcessing(boolean enable) throws SQLException {
	}

	public int executeUpdate(String sql, int autoGeneratedKeys)
			throws SQLException {
		return 0;
	}

	public int executeUpdate(String sql, int[] columnIndexes)
			throws SQLException {
		return 0;
	}

	public int executeUpdate(String sql, String[] columnNames)
			throws SQLException {
		return 0;
	}

	/**
	 * Returning false reports that no further ResultSet follows. The overload that takes a current
	 * flag ignores it.
	 */
	public boolean getMoreResults() throws SQLException {
		return false;
	}

	public boolean getMoreResults(int current) throws SQLException {
		return false;
	}

	public ResultSet getGeneratedKeys() throws SQLException {
		return null;
	}

	/**
	 * These three getters report 0 whatever type and concurrency were passed to
	 * JavaCommandFactory.prepareCommand, because the base class receives neither value.
	 */
	public int getResultSetConcurrency() throws SQLException {
		return 0;
	}

	public int getResultSetHoldability() throws SQLException {
		return 0;
	}

	public int getResultSetType() throws SQLException {
		return 0;
	}

	public int getUpdateCount() throws SQLException {
		return 0;
	}

	/**
	 * The hint is discarded, so isPoolable returns false even after setPoolable(true).
	 */
	public void setPoolable(boolean poolable) throws SQLException {
	}

	public boolean isPoolable() throws SQLException {
		return false;
	}

	/**
	 * Records nothing, so isCloseOnCompletion still returns false afterwards.
	 */
	public void closeOnCompletion() throws SQLException {
	}

	public boolean isCloseOnCompletion() throws SQLException {
		return false;
	}

	public void setBytes(String parameterName, byte[] x) throws SQLException {
	}

	public void setBinaryStream(String parameterName, InputStream x, int length)
			throws SQLException {
	}

	/**
	 * There is no warning chain, so a caller that loops over warnings stops at once.
	 */
	public SQLWarning getWarnings() throws SQLException {
		return null;
	}

	public boolean isClosed() throws SQLException {
		return false;
	}

	/**
	 * Returns null, so parameter counts and types cannot be read from this base class.
	 */
	public ParameterMetaData getParameterMetaData() throws SQLException {
		return null;
	}

	public void setURL(int parameterIndex, URL x) throws SQLException {
	}

	public void setURL(String parameterName, URL val) throws SQLException {
	}

	public URL getURL(int parameterIndex) throws SQLException {
		return null;
	}

	public URL getURL(String parameterName) throws SQLException {
		return null;
	}
	
	// -- Java6 methods

	public void setRowId(int parameterIndex, RowId x) throws SQLException {
	}

	/**
	 * The name-based setters ignore parameterName, so an unknown name raises no error and the
	 * value is dropped like any other.
	 */
	public void setRowId(String parameterName, RowId x) throws SQLException {
	}

	public RowId getRowId(int parameterIndex) throws SQLException {
		return null;
	}

	public RowId getRowId(String parameterName) throws SQLException {
		return null;
	}

	public void setNString(int parameterIndex, String value) throws SQLException {
	}

	public void setNString(String parameterName, String value) throws SQLException {
	}

	public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {
	}

	public void setNCharacterStream(String parameterName, Reader value, long length) throws SQLException {
	}

	public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {
	}

	public void setNCharacterStream(String parameterName, Reader value) throws SQLException {
	}

	public void setNClob(int parameterIndex, NClob value) throws SQLException {
	}

	public void setNClob(String parameterName, NClob value) throws SQLException {
	}

	public NClob getNClob(int parameterIndex) throws SQLException {
		return null;
	}

	public NClob getNClob(String parameterName) throws SQLException {
		return null;
	}

	/**
	 * As with the other LOB setters, the reader or stream is neither consumed nor closed, whether
	 * or not a length is given.
	 */
	public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
	}

	public void setClob(String parameterName, Reader reader, long length) throws SQLException {
	}

	public void setClob(int parameterIndex, Reader reader) throws SQLException {
	}

	public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
	}

	public void setBlob(String parameterName, InputStream inputStream, long length) throws SQLException {
	}

	public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
	}

	public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
	}

	public void setNClob(String parameterName, Reader reader, long length) throws SQLException {
	}

	public void setNClob(int parameterIndex, Reader reader) throws SQLException {
	}

	public void setNClob(String parameterName, Reader reader) throws SQLException {
	}

	public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException {
	}

	public void setSQLXML(String parameterName, SQLXML xmlObject) throws SQLException {
	}

	public SQLXML getSQLXML(int parameterIndex) throws SQLException {
		return null;
	}

	public SQLXML getSQLXML(String parameterName) throws SQLException {
		return null;
	}

	public void setObject(String parameterName, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
	}

	public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
	}

	public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
	}

	public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
	}

	public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
	}

	public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
	}

	public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
	}

	public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException {
	}

	public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException {
	}

	public void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException {
	}

	public void setAsciiStream(String parameterName, InputStream x) throws SQLException {
	}
	
	/**
	 * No out parameter is recorded. After registerOutParameter(1, Types.INTEGER), getInt(1) still
	 * returns 0 and wasNull returns false.
	 */
	public void registerOutParameter(int parameterIndex, int sqlType)
			throws SQLException {
	}

	
	public void registerOutParameter(int parameterIndex, int sqlType, int scale)
			throws SQLException {
	}

	public void registerOutParameter(int parameterIndex, int sqlType,
			String typeName) throws SQLException {
	}

	/**
	 * Always false, so a caller cannot tell a default 0 or null from a real SQL NULL.
	 */
	public boolean wasNull() throws SQLException {
		return false;
	}

	public void setTimestamp(String paramName, Timestamp x, Calendar cal)
			throws SQLException {
	}

	public void setTimestamp(String paramName, Timestamp x) throws SQLException {
	}

	public void setTime(String paramName, Time x, Calendar cal)
			throws SQLException {
	}

	public void setTime(String paramName, Time x) throws SQLException {
	}

	public void setString(String paramName, String x) throws SQLException {
	}

	public void setShort(String paramName, short x) throws SQLException {
	}

	public void setObject(String paramName, Object x, int targetSqlType)
			throws SQLException {
	}

	public void setNull(String paramName, int sqlType, String typeName)
			throws SQLException {
	}

	public void setNull(String paramName, int sqlType) throws SQLException {
	}

	public void setLong(String paramName, long x) throws SQLException {
	}

	public void setInt(String paramName, int x) throws SQLException {
	}

	public void setFloat(String paramName, float x) throws SQLException {
	}

	public void setDouble(String paramName, double x) throws SQLException {
	}

	public void setDate(String paramName, Date x, Calendar cal)
			throws SQLException {
	}

	public void setDate(String paramName, Date x) throws SQLException {
	}

	public void setCharacterStream(String paramName, Reader reader, int length)
			throws SQLException {
	}

	public void setClob(String paramName, Clob x) throws SQLException {
	}

	public void setBoolean(String paramName, boolean x) throws SQLException {
	}

	public void setBlob(String paramName, Blob x) throws SQLException {
	}

	public void setAsciiStream(String paramName, InputStream x, int length)
			throws SQLException {
	}

	public void setByte(String paramName, byte x) throws SQLException {
	}

	/**
	 * The name-based getters give the same defaults as the index-based ones, null, 0 or false, for
	 * any name.
	 */
	public Array getArray(String parameterName) throws SQLException {
		return null;
	}

	public BigDecimal getBigDecimal(String parameterName) throws SQLException {
		return null;
	}

	public Blob getBlob(String parameterName) throws SQLException {
		return null;
	}

	public boolean getBoolean(String parameterName) throws SQLException {
		return false;
	}

	public byte getByte(String parameterName) throws SQLException {
		return 0;
	}

	public byte[] getBytes(String parameterName) throws SQLException {
		return null;
	}

	public Reader getCharacterStream(int parameterIndex) throws SQLException {
		return null;
	}

	public Reader getCharacterStream(String parameterName) throws SQLException {
		return null;
	}

	public Clob getClob(String parameterName) throws SQLException {
		return null;
	}

	public Date getDate(String parameterName) throws SQLException {
		return null;
	}

	public Date getDate(String parameterName, Calendar cal) throws SQLException {
		return null;
	}

	public double getDouble(String parameterName) throws SQLException {
		return 0;
	}

	public float getFloat(String parameterName) throws SQLException {
		return 0;
	}

	public int getInt(String parameterName) throws SQLException {
		return 0;
	}

	public long getLong(String parameterName) throws SQLException {
		return 0;
	}

	public Reader getNCharacterStream(int parameterIndex) throws SQLException {
		return null;
	}

	public Reader getNCharacterStream(String parameterName) throws SQLException {
		return null;
	}

	public String getNString(int parameterIndex) throws SQLException {
		return null;
	}

	public String getNString(String parameterName) throws SQLException {
		return null;
	}

	public Object getObject(String parameterName) throws SQLException {
		return null;
	}

	public Object getObject(String parameterName, Map map) throws SQLException {
		return null;
	}

	/**
	 * Returns null for any requested type T, so no cast or conversion is ever attempted.
	 */
	public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
		return null;
	}

	public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
		return null;
	}

	public Ref getRef(String parameterName) throws SQLException {
		return null;
	}

	public short getShort(String parameterName) throws SQLException {
		return 0;
	}

	public String getString(String parameterName) throws SQLException {
		return null;
	}

	public Time getTime(String parameterName) throws SQLException {
		return null;
	}

	public Time getTime(String parameterName, Calendar cal) throws SQLException {
		return null;
	}

	public Timestamp getTimestamp(String parameterName) throws SQLException {
		return null;
	}

	public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException {
		return null;
	}

	public void registerOutParameter(String parameterName, int sqlType,
			String typeName) throws SQLException {
	}

	public void registerOutParameter(String parameterName, int sqlType, int scale)
			throws SQLException {
	}

	public void registerOutParameter(String parameterName, int sqlType)
			throws SQLException {
	}

	public void setBigDecimal(String parameterName, BigDecimal x)
			throws SQLException {
	}

	public void setBinaryStream(String parameterName, InputStream x)
			throws SQLException {
	}

	public void setBlob(String parameterName, InputStream inputStream)
			throws SQLException {
	}

	public void setCharacterStream(String parameterName, Reader reader)
			throws SQLException {
	}

	public void setClob(String parameterName, Reader reader) throws SQLException {
	}

	/**
	 * Returns false for every interface, even CallableStatement, which this class itself
	 * implements.
	 */
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return false;
	}

	/**
	 * Returns null rather than this object, whatever interface is asked for.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException {
		return null;
	}
}
