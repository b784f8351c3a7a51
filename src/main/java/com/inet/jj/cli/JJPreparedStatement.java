package com.inet.jj.cli;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.BatchUpdateException;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Vector;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.RowId;
import java.sql.SQLXML;
import java.net.URL;

/**
 * JJPreparedStatement implements a PreparedStatement for JJDriver.
 * <p>
 * @see		PreparedStatement
 */
public class JJPreparedStatement extends JJStatement implements PreparedStatement {

	Object values[];
	byte[] types;
	private int[] scales; // length of stream parameters
	int paramCount;
	boolean isSet[];
	boolean hasNamedParams;
	String[] names;

	/**
	 * Runs the full constructor first, so the command type set here replaces the 127 that
	 * constructor assigns.
	 */
	JJPreparedStatement(String sql, int parameters_, JJConnection connection_) throws SQLException {
		this(sql, parameters_, connection_, ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY);
		this.commandType = 126;
	}

	/**
	 * Builds a statement whose parameter count is given by the caller instead of being counted in
	 * the SQL text. A negative count is rejected before any array is allocated.
	 */
	JJPreparedStatement(String sql, int parameters_, JJConnection connection_, int rstype, int concurr) throws SQLException {
		super(connection_, rstype, concurr);
		this.commandType = 127;
		if (parameters_ < 0) {
			throw new SQLException("[JJDriver] Negative count of parameters: " + parameters_, "S1009");
		}
		paramCount = parameters_;
		sqlText = sql;
		values = new Object[paramCount];
		types = new byte[paramCount];
		scales = new int[paramCount];
		names = new String[paramCount];
		isSet = new boolean[paramCount];
	}

	/**
	 * Runs the parsing constructor first, so the command type set here replaces the 117 that
	 * constructor assigns.
	 */
	JJPreparedStatement(String sql, JJConnection connection_) throws SQLException {
		this(sql,connection_,ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY);
		this.commandType = 116;
	}

	JJPreparedStatement(String sql, JJConnection connection_, int rstype, int concurr) throws SQLException {
		super(connection_, rstype, concurr);
		this.commandType = 117;
		this.sqlText = sql;
		// Fills paramCount and sizes the parameter arrays by counting the '?' markers in sqlText.
		this.parseParameters();
	}

	/**
	 * Adds a set of parameters to this PreparedStatement object's batch of commands.
	 * @exception	SQLException
	 * @see		Statement#addBatch
	 */
	public void addBatch() throws SQLException {
		// Every parameter must be set before a row is added to the batch, otherwise SQLState 07001
		// is thrown.
		checkAllParametersSet();
		if (this.batch == null) {
			this.batch = new Vector<Object>();
		}
		// Each row takes three batch elements: types, values and the stream lengths. executeBatch
		// relies on this grouping and on this order.
		batch.addElement(this.types);
		batch.addElement(this.values);
		batch.addElement(this.scales);
		if (JJDriver.isLogging()){
			JJDriver.log("Adding to Batch:"+parametersToString());
		}
		// Fresh arrays are allocated so that later setter calls cannot change the row already
		// stored in the batch. After this, every parameter must be set again.
		values = new Object[paramCount];
		types = new byte[paramCount];
		scales = new int[paramCount];
		isSet = new boolean[paramCount];
	}

	void checkParameterIndex(int index) throws SQLException {
		if (index < 1 || index > paramCount) {
			throw new SQLException("[JJDriver] Parameter index: " + index + " out of range.", "S1093");
		}
	}

	/**
	 * Reports the first unset parameter as a 1-based index.
	 */
	void checkAllParametersSet() throws SQLException {
		for (int i = 0; i < paramCount; i++) {
			if (isSet[i] == false) {
				throw new SQLException("[JJDriver] Parameter " + (i + 1) + " not set.", "07001");
			}
		}
	}

	/**
	* Clears the current parameter values immediately.
	* @exception SQLException
	*/
	public void clearParameters() throws SQLException {
		// Only the set flags are reset. Values, types and names stay in place, but each parameter
		// must be set again before the next execute.
		for (int i = 0; i < paramCount; i++) {
			isSet[i] = false;
		}
	}

	/**
	* Executes any kind of SQL statement.
	* @return  <code>true</code> if the first result is a <code>ResultSet</code> object;
	*          <code>false</code> if it is an update count or there are no results
	* @exception SQLException
	* @see Statement#execute
	*/
	public boolean execute() throws SQLException {
		if (JJDriver.isLogging()){
			JJDriver.log("PreparedStatement.execute():\n "+parametersToString());
		}
		checkAllParametersSet();
		boolean result;
		// The previous result set is closed before a new request is sent.
		if (resultSet != null){
			resultSet.close();
		}
		// The lock keeps this request and its reply together on a protocol that may be shared with
		// other statements.
		synchronized (protocol) {
			startRequest(802);
			protocol.writeInt(paramCount);
			// The server needs this flag to know that each parameter is preceded by its name and
			// that the SQL text follows.
			protocol.writeBoolean(hasNamedParams);
			if(hasNamedParams){
				protocol.writeString(sqlText);
			}
			sendParameters(types, values);
			flushRequest();
			// The reply begins with a flag: true means a result set follows, false means an update
			// count follows.
			if (result = protocol.readBoolean()) {
				readResultSet();
			} else {
				resultSet = null;
				updateCount = protocol.readInt();
			}
		}
		return result;
	}

	/**
	* Executes a batch of commands.
	*
	* @return an array of update counts containing one element for each
	* command in the batch.  The array is ordered according
	* to the order in which commands were inserted into the batch.
	* @exception SQLException
	* @see Statement#addBatch
	* @see DatabaseMetaData#supportsBatchUpdates
	*/

	public int[] executeBatch() throws SQLException {
		int[] result;
		// An empty or unused batch returns an empty array without contacting the server.
		if(this.batch == null || this.batch.isEmpty()){
			return new int[0];
		}
		int count = batch.size();
		if (JJDriver.isLogging()){
			JJDriver.log("PreparedStatement.executeBatch()");
		}
		if (this.resultSet != null){
			this.resultSet.close();
		}
		synchronized (protocol) {
			try{
				startRequest(801);
				// The batch holds three elements per row, so nine elements mean three rows.
				protocol.writeInt(count / 3);
				protocol.writeInt(this.paramCount);
				protocol.writeBoolean(hasNamedParams);
				if(hasNamedParams){
					protocol.writeString(sqlText);
				}
				for (int i = 0; i < count;) {
					// sendParameters reads the stream lengths of the row from scales.
					scales = (int[])batch.elementAt(i + 2);
					// Both indexes advance inside the call, and Java evaluates arguments left to
					// right, so the types array is read before the values array.
					sendParameters((byte[])batch.elementAt(i++), (Object[])batch.elementAt(i++));
					i++;
				}
				flushRequest();
				if (protocol.readBoolean()){
					result = protocol.readIntArray();
				} else {
					// the update counts are sent before the error details
					int[] updateCounts = protocol.readIntArray();
					// Java evaluates arguments left to right, so the reads happen in the order
					// reason, SQLState, vendor code, matching the constructor's parameter order.
					throw new BatchUpdateException(protocol.readString(), protocol.readString(), protocol.readInt(), updateCounts);
				}
			}finally{
				// The batch is emptied even when sending or the server fails, so a failed batch is
				// never sent again.
				this.batch.removeAllElements();
			}
		}
		return result;
	}

	/**
	* Executes an SQL query and returns the ResultSet.
	*
	* @return the ResultSet object containing the result of the query
	* @exception SQLException
	* @see Statement#executeQuery
	*/
	public ResultSet executeQuery() throws SQLException {
		if (JJDriver.isLogging()){
			JJDriver.log("PreparedStatement.executeQuery():\n "+parametersToString());
		}
		checkAllParametersSet();
		JJResultSet result;
		if (this.resultSet != null){
			this.resultSet.close();
		}
		synchronized (protocol) {
			startRequest(803);
			protocol.writeInt(paramCount);
			protocol.writeBoolean(hasNamedParams);
			if(hasNamedParams){
				protocol.writeString(sqlText);
			}
			sendParameters(types, values);
			flushRequest();
			result = readResultSet();
		}
		return result;
	}

	/**
	* Executes an SQL update statement.
	*
	* @return number of rows affected. 0 for DDL statements.
	* @exception SQLException
	* @see Statement#executeUpdate
	*/
	public int executeUpdate() throws SQLException {
		if (JJDriver.isLogging()){
			JJDriver.log("PreparedStatement.executeUpdate():\n "+parametersToString());
		}
		checkAllParametersSet();
		synchronized (protocol) {
			startRequest(804);
			protocol.writeInt(paramCount);
			protocol.writeBoolean(hasNamedParams);
			if(hasNamedParams){
				protocol.writeString(sqlText);
			}
			sendParameters(types, values);
			flushRequest();
			// Unlike execute, the old result set is closed only after the update count has been
			// read.
			updateCount = protocol.readInt();
		}
		if (this.resultSet != null){
			this.resultSet.close();
		}
		return updateCount;
	}

	/**
	* Retrieves a ResultSetMetaData object that contains information about the columns
	* of the current ResultSet of this PreparedStatement object.
	*
	* @return the description of a ResultSet object's columns or null if there is no ResultSet
	* @exception SQLException
	*/
	public ResultSetMetaData getMetaData() throws SQLException {
		// Describes the current result set of the last execution, not the prepared SQL. It returns
		// null before any query has run.
		ResultSet result = getResultSet();
		if (result == null){
			return null;
		}
		return result.getMetaData();
	}

	/**
	 * Maps a Java object to the internal type code that sendParameters switches on.
	 */
	private int getSqlType(Object o) throws SQLException {
		if (o == null){
			return 23;
		}
		if (o instanceof String){
			return 17;
		}
		if (o instanceof Integer){
			return 10;
		}
		if (o instanceof Byte){
			return 11;
		}
		if (o instanceof Short){
			return 12;
		}
		if (o instanceof Long){
			return 13;
		}
		if (o instanceof Float){
			return 14;
		}
		if (o instanceof Double){
			return 15;
		}
		if (o instanceof Boolean){
			return 22;
		}
		if (o instanceof BigDecimal){
			return 16;
		}
		// java.sql.Date, Time and Timestamp all extend java.util.Date, so they must be tested
		// before the plain java.util.Date branch below, which is sent as a timestamp.
		if (o instanceof java.sql.Date){
			return 18;
		}
		if (o instanceof Time){
			return 19;
		}
		if (o instanceof Timestamp){
			return 20;
		}
		if (o instanceof java.util.Date){
			return 20;
		}
		if (o instanceof byte[]){
			return 21;
		}
		if (o instanceof char[]){
			return 29;
		}
		if (o instanceof InputStream){
			return 27;
		}
		// Any Throwable from LobUtil, and any result of 0 or less, leads to the unsupported-object
		// exception.
		try {
			int t = LobUtil.getType(o);
			if(t > 0){
				return t;
			}
		} catch (Throwable thr) {
			//ignore
		}
		throw new SQLException("[JJDriver] Object from '" + o.getClass() + "' not supported.", "S1009");
	}

  /**
   * Returns a string with a textual representation of the current set parameters.
   */
	String parametersToString(){
		if(values == null){
			return null;
		}
		StringBuffer buffer = new StringBuffer();
		buffer.append('[');
		final int lastIndex = paramCount - 1;
		for (int i = 0; i < lastIndex; i++) {
			buffer.append(values[i] == null ? "null" : values[i].toString());
			buffer.append(' ');
			buffer.append(',');
		}
		if(lastIndex == -1){
			buffer.append("no parameters");
		}else{
			buffer.append(values[lastIndex] == null ? "null" : values[lastIndex].toString());
		}
		buffer.append(']');
		return buffer.toString();
	}

  /**
   * parses the '?' characters to define the parameters for a positional PreparedStatement
   */
	void parseParameters() {
		// determine the maximum count of possible parameters
		String quote = null;
		try {
			// If the metadata lookup fails, only single and double quotes are recognised.
			quote = connection.getMetaData().getIdentifierQuoteString();
		} catch (SQLException ex) {
		}
		char applyQuote = 0;
		int identlen = 0;
		if (quote != null) {
			identlen = quote.length();
			applyQuote = quote.charAt(0);
			if (identlen == 0 || applyQuote == ' ') {
				quote = null;
				applyQuote = 0;
			} else if (identlen == 1) {
				quote = null;
			}
		}
		int length = this.sqlText.length();
		for (int i = 0; i < length; i++) {
			char c = this.sqlText.charAt(i);
			if (c == '"' || c == '\'' || c == applyQuote) {
				// An unterminated literal consumes the rest of the text, so no '?' after it is
				// counted.
				while (++i < length && sqlText.charAt(i) != c) {
				}
			} else if (quote != null && sqlText.startsWith(quote, i)) {
				// When an identifier quote of several characters has no closing match, counting
				// stops.
				if (i + identlen >= length) {
					break;
				}
				i = sqlText.indexOf(quote, i + identlen);
				if (i == -1) {
					break;
				}
				i += identlen;
			} else if (c == '?') {
				paramCount++;
			}
		}
		values = new Object[paramCount];
		types = new byte[paramCount];
		scales = new int[paramCount];
		names = new String[paramCount];
		isSet = new boolean[paramCount];
	}

	public void setArray(int i, Array x) throws SQLException {
		throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
	}

  /**
   * Set a stream as a parameter. The stream is read when the statement is
   * executed.
   */
	public void setAsciiStream(int index, InputStream x, int length) throws SQLException {
		// The length is kept in scales and is passed to writeBinaryStream when the statement is sent.
		setParameterWithScale(index, x, length, 26);
	}

  /**
   * Set a BigDecimal as a parameter.
   */
	public void setBigDecimal(int index, BigDecimal x) throws SQLException {
		setParameter(index, x, 16);
	}

  /**
   * Set a stream as a parameter. The stream is read when the statement is
   * executed.
   */
	public void setBinaryStream(int index, InputStream x, int length) throws SQLException {
		setParameterWithScale(index, x, length, 27);
	}

  /**
   * Set a BLOB as a parameter.
   */
	public void setBlob(int index, Blob x) throws SQLException {
		setParameter(index, x, 24);
	}

  /**
   * Set a boolean as a parameter.
   */
	public void setBoolean(int index, boolean x) throws SQLException {
		// Booleans, numbers and dates are boxed because values holds objects.
		setParameter(index, new Boolean(x), 22);
	}

  /**
   * Set a byte as a parameter.
   */
	public void setByte(int index, byte x) throws SQLException {
		setParameter(index, new Byte(x), 11);
	}

  /**
   * Set a byte array as a parameter.
   */
	public void setBytes(int index, byte[] x) throws SQLException {
		setParameter(index, x, 21);
	}

  /**
   * Set a a stream as a parameter. The stream is read when the statement is
   * executed.
   */
	public void setCharacterStream(int index, Reader x, int length) throws SQLException {
		setParameterWithScale(index, x, length, 30);
	}

  /**
   * Set a CLOB as a parameter.
   */
	public void setClob(int index, Clob x) throws SQLException {
		setParameter(index, x, 25);
	}

  /**
   * Set a java.sql.Date as a parameter.
   */
	public void setDate(int index, Date x) throws SQLException {
		setParameter(index, x, 18);
	}

  /**
   * Set a java.sql.Date as a parameter.
   */
	public void setDate(int index, Date x, Calendar cal) throws SQLException {
		// The caller's Date is cloned, so the object passed in is never changed.
		if(x != null){
			x = (java.sql.Date)x.clone();
			// The time is shifted by the offset difference that JJConnection.zoneOffsetDiff
			// reports for the given calendar.
			x.setTime(x.getTime() - JJConnection.zoneOffsetDiff(x, cal));
		}
		setParameter(index, x, 18);
	}

  /**
   * Set a double as a parameter.
   */
	public void setDouble(int index, double x) throws SQLException {
		setParameter(index, new Double(x), 15);
	}

  /**
   * Set a float as a parameter.
   */
	public void setFloat(int index, float x) throws SQLException {
		setParameter(index, new Float(x), 14);
	}

  /**
   * Set a int as a parameter.
   */
	public void setInt(int index, int x) throws SQLException {
		setParameter(index, new Integer(x), 10);
	}

  /**
   * Set a long as a parameter.
   */
	public void setLong(int index, long x) throws SQLException {
		setParameter(index, new Long(x), 13);
	}

  /**
   * Set a null as a parameter. The value should be one of the
   * values defined in java.sql.Types like VARCHAR,DECIMAL etc.
   */
	public void setNull(int index, int sqlType) throws SQLException {
		// A null parameter stores its SQL type as the value. sendParameters writes that Integer
		// after type code 23.
		setParameter(index, new Integer(sqlType), 23);
	}

	public void setNull(int index, int sqlType,String typeName) throws SQLException {
		throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
	}

	/**
	 * Set an object as parameter.
	 * @param index the index of the parameter
	 * @param x the parameter
	 * @throws SQLException if the parameter is not supported as an object
	 */
	public void setObject(int index, Object x) throws SQLException {
		int type = getSqlType(x);
		// A stream passed without a length uses available() as its length, so only the bytes
		// readable without blocking are declared.
		if(type == 27){
			// the stream length is taken from the bytes currently available
			try {
				setParameterWithScale(index, x, ((InputStream)x).available(), type);
			} catch (IOException e) {
				// The IOException is logged to the DriverManager log stream, if one is set, and
				// then rethrown as an SQLException.
				PrintStream logStream = DriverManager.getLogStream();
				if (logStream != null) {
					e.printStackTrace(logStream);
				}
				throw new SQLException(e.toString());
			}
		}else{
			setParameter(index, x, type);
		}
	}

	/**
	 * set an object into a SQL statement
	 * @param index the index of the parameter starting with 1
	 * @param x the parameter as an object
	 * @param targetType the SQL type
	 * @throws SQLException if the object does not fit the targetType
	 */
	public void setObject(int index, Object x, int targetType) throws SQLException {
		setObject(index, x, targetType, 0);
	}

	/**
	 * set an object into a SQL statement
	 * @param index the index of the parameter starting with 1
	 * @param x the parameter as an object
	 * @param targetType the SQL type
	 * @param scale the scale of a BigDecimal for DECIMAL and NUMERIC, used only if greater than 0
	 * @throws SQLException if the object does not fit the targetType
	 */
	public void setObject(int index, Object x, int targetType, int scale) throws SQLException {
		if(x == null){
			// A null object is sent as SQL NULL of the target type, just like setNull.
			setParameter(index, new Integer(targetType), 23);
			return;
		}
		switch(targetType){
			// *** booieans ***
			case Types.BIT:
				if(x instanceof Boolean){
					setParameter(index,x,22);
				}else if(x instanceof Number){
					// Only a numeric value of exactly 1 maps to true. For example, 2 and 0.5 both
					// map to false.
					setParameter(index,new Boolean(((Number)x).doubleValue() == 1d),22);
				}else if(x instanceof String){
					// Boolean(String) is true only for "true", ignoring case. Every other string
					// is false.
					setParameter(index,new Boolean(((String)x)),22);
				}else{
					throw new SQLException("[JJDriver] Object can't be parsed as a BIT.", "S1009");
				}
				break;
			// *** bytes ***
			case Types.TINYINT:
				if(x instanceof Number){
					// The Number is stored unchanged and is narrowed only when sent. For example,
					// 300 is sent as the byte 44.
					setParameter(index,x,11);
					break;
				}else if(x instanceof Boolean){
					setParameter(index,((Boolean)x).booleanValue() ? new Integer(1) : new Integer(0),11);
					break;
				}else if(x instanceof String){
					// A string that fails to parse falls through to the exception after the if
					// chain.
					try {
						setParameter(index,new Byte((String)x),11);
						break;
					} catch (Exception e) {
                    }
				}
				throw new SQLException("[JJDriver] Object can't be parsed as a TINYINT.", "S1009");
			// *** shorts ***
			case Types.SMALLINT:
				if(x instanceof Number){
					setParameter(index,x,12);
					break;
				}else if(x instanceof Boolean){
					setParameter(index,((Boolean)x).booleanValue() ? new Integer(1) : new Integer(0),12);
					break;
				}else if(x instanceof String){
					try {
						setParameter(index,new Short((String)x),12);
						break;
					} catch (Exception e) {
                    }
				}
				throw new SQLException("[JJDriver] Object can't be parsed as a SMALLINT.", "S1009");
			// *** integers ***
			case Types.INTEGER:
				if(x instanceof Number){
					setParameter(index,x,10);
					break;
				}else if(x instanceof Boolean){
					setParameter(index,((Boolean)x).booleanValue() ? new Integer(1) : new Integer(0),10);
					break;
				}else if(x instanceof String){
					try {
						setParameter(index,new Integer((String)x),10);
						break;
					} catch (Exception e) {
                    }
				}
				throw new SQLException("[JJDriver] Object can't be parsed as a INTEGER.", "S1009");
			// *** longs ***
			case Types.BIGINT:
				if(x instanceof Number){
					setParameter(index,x,13);
					break;
				}else if(x instanceof Boolean){
					setParameter(index,((Boolean)x).booleanValue() ? new Long(1) : new Long(0),13);
					break;
				}else if(x instanceof String){
					try {
						setParameter(index,new Long((String)x),13);
						break;
					} catch (Exception e) {
                    }
				}
				throw new SQLException("[JJDriver] Object can't be parsed as a BIGINT.", "S1009");
			// *** doubles ***
			case Types.DOUBLE:
			case Types.FLOAT:
				if(x instanceof Number){
					setParameter(index,x,15);
					break;
				}else if(x instanceof Boolean){
					setParameter(index,((Boolean)x).booleanValue() ? new Integer(1) : new Integer(0),15);
					break;
				}else if(x instanceof String){
					try {
						setParameter(index,new Double((String)x),15);
						break;
					} catch (Exception e) {
                    }
				}
				throw new SQLException("[JJDriver] Object can't be parsed as a DOUBLE.", "S1009");
			// *** floats ***
			case Types.REAL:
				if(x instanceof Number){
					setParameter(index,x,14);
					break;
				}else if(x instanceof Boolean){
					setParameter(index,((Boolean)x).booleanValue() ? new Integer(1) : new Integer(0),14);
					break;
				}else if(x instanceof String){
					try {
						setParameter(index,new Float((String)x),14);
						break;
					} catch (Exception e) {
                    }
				}
				throw new SQLException("[JJDriver] Object can't be parsed as a REAL.", "S1009");
			// *** BigDecimal ***
			case Types.DECIMAL:
			case Types.NUMERIC:
				if(x instanceof BigDecimal && scale > 0){
					BigDecimal bd = (BigDecimal)x;
					// setScale without a rounding mode throws ArithmeticException when digits
					// would be lost. For example, 1.5 becomes 1.50 at scale 2, but 1.25 at scale 1
					// throws.
					bd = bd.setScale(scale);
					setParameter(index,bd,16);
					break;
				}else if(x instanceof Number){
					// Converting through toString keeps the decimal form. For example, the Double
					// 0.1 becomes 0.1 and not its exact binary expansion.
					setParameter(index,new BigDecimal(x.toString()),16);
					break;
				}else if(x instanceof Boolean){
					setParameter(index,new BigDecimal(((Boolean)x).booleanValue() ? "1" : "0"),16);
					break;
				}else if(x instanceof String){
					try {
						setParameter(index,new BigDecimal((String)x),16);
						break;
					} catch (Exception e) {
                    }
				}
				throw new SQLException("[JJDriver] Object can't be parsed as a DECIMAL.", "S1009");
			// *** java.sql.Date ***
			case Types.DATE:
				if(x instanceof java.util.Date){
					setParameter(index,x,18);
					break;
				}else if(x instanceof String){
					try {
						// Date.valueOf accepts only yyyy-[m]m-[d]d. Any other format falls through
						// to the exception.
						setParameter(index,Date.valueOf((String)x),18);
						break;
					} catch (Exception e) {
                    }
				}
				throw new SQLException("[JJDriver] Object can't be parsed as a DATE.", "S1009");
			// *** java.sql.Time
			case Types.TIME:
				if(x instanceof java.util.Date){
					setParameter(index,x,19);
					break;
				}else if(x instanceof String){
					try {
						// Time.valueOf accepts only hh:mm:ss.
						setParameter(index,Time.valueOf((String)x),19);
						break;
					} catch (Exception e) {
                    }
				}
				throw new SQLException("[JJDriver] Object can't be parsed as a TIME.", "S1009");
			// *** java.sql.Timestamp ***
			case Types.TIMESTAMP:
				if(x instanceof java.util.Date){
					setParameter(index,x,20);
					break;
				}else if(x instanceof String){
					try {
						// Timestamp.valueOf requires yyyy-[m]m-[d]d hh:mm:ss with optional
						// fractional seconds.
						setParameter(index,Timestamp.valueOf((String)x),20);
						break;
					} catch (Exception e) {
                    }
				}
				throw new SQLException("[JJDriver] Object can't be parsed as a TIMESTAMP.", "S1009");
			// *** strings ***
			case Types.CHAR:
			case Types.VARCHAR:
			case Types.LONGVARCHAR:
				if(x instanceof char[]){
					setParameter(index,new String((char[])x),17);
				}else{
					setParameter(index,x.toString(),17);
				}
				break;
			// *** byte[] ***
			case Types.BINARY:
			case Types.VARBINARY:
			case Types.LONGVARBINARY:
				if(x instanceof byte[]){
					setParameter(index,x,21);
					break;
				}else if(x instanceof String){
					try {
						// The string is encoded with the platform default charset.
						setParameter(index,((String)x).getBytes(),21);
						break;
					} catch (Exception e) {
                    }
				}else if(x instanceof InputStream){
					// the stream length is taken from the bytes currently available
                    try {
						// As with setObject, the stream length is taken from available().
						setParameterWithScale(index,x,((InputStream)x).available(),27);
						break;
					} catch (Exception e) {
                    }
				}
				throw new SQLException("[JJDriver] Object can't be parsed as a VARBINARY.", "S1009");
			case Types.BLOB:
				if(x instanceof Blob){
					setParameter(index,x,24);
					break;
				}
				throw new SQLException("[JJDriver] Object can't be parsed as a BLOB.", "S1009");
			case Types.CLOB:
				if(x instanceof Clob){
					setParameter(index,x,25);
					break;
				}
				throw new SQLException("[JJDriver] Object can't be parsed as a CLOB.", "S1009");
			case Types.DISTINCT:
				throw new SQLException("[JJDriver] DISTINCT data type not supported.", "IM001");
			case Types.ARRAY:
				throw new SQLException("[JJDriver] ARRAY data type not supported.", "IM001");
			case Types.REF:
				throw new SQLException("[JJDriver] REF data type not supported.", "IM001");
			case Types.OTHER:
			default:
				throw new SQLException("[JJDriver] Unknown SQL data type: " + targetType, "S1004");
		}
	}

	/**
	* Sets an object as a parameter by name. The Object gets converted
	* via the default JDBC conversion matrix.
	* @param parameterName the name of the parameter as used in the
	* NamedParameter syntax
	* @param o the value of the parameter
	* @exception SQLException
	* @see #setObject
	*/
	public void setObject(String parameterName, Object o) throws SQLException {
		if (parameterName == null || parameterName.length() == 0){
			throw new SQLException("[JJDriver] Invalid parameter's name.", "S1009");
		}
		// The type code is chosen from the object's class, the same way as setObject(int, Object).
		setNamedParameter(parameterName, o,getSqlType(o));
	}

	void setParameter(int index, Object x, int type) throws SQLException {
		setParameterWithScale(index, x, 0, type);
	}

	/**
	 * Converts the 1-based JDBC index to a 0-based slot. For streams, scale holds the declared
	 * length; for other values it is 0.
	 */
	void setParameterWithScale(int index, Object x, int scale, int type) throws SQLException {
		checkParameterIndex(index);
		// A lob of the server is read now, before a request is started on the stream it may share.
		if (x instanceof JJLob) {
			x = type == 24 ? LobUtil.createBlob(((JJLob)x).getBytes(1, (int)((JJLob)x).length())) : LobUtil.createClob(LobUtil.asString(x));
		}
		index--;
		this.values[index] = x;
		this.types[index] = (byte)type;
		this.scales[index] = scale;
		this.isSet[index] = true;
	}

	void setNamedParameter(String parameterName, Object x, int type) throws SQLException {
		setNamedParameterWithScale(parameterName, x, 0, type);
	}

	/**
	 * Takes the first slot that has no name yet or already carries this name, ignoring case. A new
	 * name therefore claims the next free slot in order, and a repeated name overwrites its
	 * earlier value.
	 */
	void setNamedParameterWithScale(String parameterName, Object x, int scale, int type) throws SQLException {
		int index = -1;
		for(int i=0;i<paramCount;i++){
			if(names[i] == null || names[i].equalsIgnoreCase(parameterName)){
				index = i;
				break;
			}
		}
		// Every slot already carries a different name.
		if(index == -1){
			throw new SQLException("[JJDriver] All parameters("+paramCount+") have been set.");
		}
		this.values[index] = x;
		this.types[index] = (byte)type;
		this.names[index] = parameterName;
		this.scales[index] = scale;
		this.isSet[index] = true;
		// From now on, every execute sends a name in front of each parameter.
		hasNamedParams = true;
	}

  /**
   * Set a REF as a parameter.
   */
	public void setRef(int index, Ref x) throws SQLException {
		throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
	}

  /**
   * Set a short as a parameter.
   */
	public void setShort(int index, short x) throws SQLException {
		setParameter(index, new Short(x), 12);
	}

  /**
   * Set a String as a parameter.
   */
	public void setString(int index, String x) throws SQLException {
		setParameter(index, x, 17);
	}

  /**
   * Set a java.sql.Time as a parameter.
   */
	public void setTime(int index, Time x) throws SQLException {
		setParameter(index, x, 19);
	}

  /**
   * Set a java.sql.Time as a parameter.
   */
	public void setTime(int index, Time x, Calendar cal) throws SQLException {
		if(x != null){
			// The caller's Time is cloned, so the object passed in is never changed.
			x = (Time)x.clone();
			x.setTime(x.getTime() - JJConnection.zoneOffsetDiff(x, cal));
		}
		setParameter(index, x, 19);
	}

  /**
   * Set a java.sql.Timestamp as a parameter.
   */
	public void setTimestamp(int index, Timestamp x) throws SQLException {
		setParameter(index, x, 20);
	}

  /**
   * Set a java.sql.Timestamp as a parameter.
   */
	public void setTimestamp(int index, Timestamp x, Calendar cal) throws SQLException {
		if(x != null){
			// The caller's Timestamp is cloned, so the object passed in is never changed.
			x = (Timestamp)x.clone();
			x.setTime(x.getTime() - JJConnection.zoneOffsetDiff(x, cal));
		}
		setParameter(index, x, 20);
	}

  /**
   * Set a stream as a parameter. The stream is read when the statement is
   * executed.
   */
	public void setUnicodeStream(int index, InputStream x, int length) throws SQLException {
		setParameterWithScale(index, x, length, 28);
	}

	/**
	 * Send the set parameters and their types to the database.
	 * @param types_ the type of the parameters in one byte
	 * @param values_ the parameters
	 * @throws SQLException if a parameter can't be written
	 */
	void sendParameters(byte[] types_, Object[] values_) throws SQLException {
		// Each parameter is written as an optional name, then a type byte, then a payload whose
		// layout depends on that type.
		for (int i = 0; i < this.paramCount; i++) {
			if(hasNamedParams){
				protocol.writeString(names[i]);
			}
			if (values_[i] == null) {
				// A null value is written as type byte -1 with no payload, whatever type it was
				// set with.
				protocol.writeByte((byte) -1);
			} else {
				protocol.writeByte(types_[i]);
				// internal type codes as assigned by the setters
				switch (types_[i]) {
					case 22:
						protocol.writeBoolean(((Boolean) values_[i]).booleanValue());
						break;
					case 11:
						protocol.writeByte(((Number) values_[i]).byteValue());
						break;
					case 12:
						protocol.writeShort(((Number) values_[i]).shortValue());
						break;
					case 10:
						protocol.writeInt(((Number) values_[i]).intValue());
						break;
					case 13:
						protocol.writeLong(((Number) values_[i]).longValue());
						break;
					case 14:
						protocol.writeFloat(((Number) values_[i]).floatValue());
						break;
					case 15:
						protocol.writeDouble(((Number) values_[i]).doubleValue());
						break;
					case 17:
						protocol.writeString((String) values_[i]);
						break;
					case 21:
						protocol.writeBytes((byte[]) values_[i]);
						break;
					case 18:
					case 19:
					case 20:
						// Dates, times and timestamps are sent as milliseconds from getTime, so
						// the sub-millisecond nanoseconds of a Timestamp are not sent.
						protocol.writeLong(((java.util.Date) values_[i]).getTime());
						break;
					case 16:
						protocol.writeBigDecimal((BigDecimal) values_[i]);
						break;
					case 25:
						LobUtil.writeClob(protocol, values_[i]);
						break;
					case 24:
						LobUtil.writeBlob(protocol, values_[i]);
						break;
					case 26:
					case 28:
					case 27:
						// scales holds the declared stream length that was given to the setter.
						protocol.writeBinaryStream((InputStream)values_[i], scales[i]);
						break;
					case -10:
						// no value is written for this type
						break;
					case 30:
						protocol.writeCharStream((Reader)values_[i], scales[i]);
						break;
					case 29:
						protocol.writeChars((char[]) values_[i]);
						break;
					case 23:
						// The value here is the java.sql.Types code that setNull or setObject
						// stored.
						protocol.writeInt((Integer) values_[i]);
						break;
					default:
						throw new SQLException("Invalid internal datatype:" + types_[i]);
				}
			}
		}
	}

	public void setURL(int parameterIndex, URL x) throws SQLException {
		throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
	}

	public ParameterMetaData getParameterMetaData() throws SQLException {
		throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
	}

	public void setRowId(int parameterIndex, RowId x) throws SQLException {
		throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
	}

	public void setNString(int parameterIndex, String x) throws SQLException {
		setString(parameterIndex, x);
	}

	public void setNCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
		throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
	}

	public void setNClob(int parameterIndex, NClob x) throws SQLException {
		throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
	}

	public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
		throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
	}

	public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
		throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
	}

	public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
		throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
	}

	public void setSQLXML(int parameterIndex, SQLXML x) throws SQLException {
		throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
	}

	public void setAsciiStream(int parameterIndex, InputStream inputStream, long length) throws SQLException {
		throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
	}

	public void setBinaryStream(int parameterIndex, InputStream inputStream, long length) throws SQLException {
		throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
	}

	public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
		throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
	}

	public void setAsciiStream(int parameterIndex, InputStream inputStream) throws SQLException {
		throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
	}

	public void setBinaryStream(int parameterIndex, InputStream inputStream) throws SQLException {
		throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
	}

	public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
		throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
	}

	public void setNCharacterStream(int parameterIndex, Reader reader) throws SQLException {
		throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
	}

	public void setClob(int parameterIndex, Reader reader) throws SQLException {
		throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
	}

	public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
		throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
	}

	public void setNClob(int parameterIndex, Reader reader) throws SQLException {
		throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
	}
}
