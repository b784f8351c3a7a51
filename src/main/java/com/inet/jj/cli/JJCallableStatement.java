/*
 * Runs stored-procedure calls for the client driver and returns their output parameters through
 * the JDBC CallableStatement getters, addressed by position only. Callers register out parameters
 * by index, which fills parallel arrays of flags, SQL types and scales. Each execute variant then,
 * while holding the protocol lock, writes the input values and that registration table, flushes,
 * reads the result set or update count, and finally reads one value per registered parameter into
 * outValues. Every index-based getter goes through getObject(int), which checks registration and
 * records nullness for wasNull, and then converts the stored object to the requested Java type.
 * Name-based access and several JDBC types throw SQLException with SQLState IM001.
 */
package com.inet.jj.cli;

import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;
import java.io.InputStream;
import java.sql.NClob;
import java.io.Reader;
import java.sql.RowId;
import java.sql.SQLXML;
import java.net.URL;

/**
 * Implements the java.sql.CallableStatement class - see JavaDoc for details.
 *
 */
public class JJCallableStatement extends JJPreparedStatement implements CallableStatement
{
    
    // Whether the last read out value was null.
    private boolean lastValueNull;
    // Object array to store the out parameter object values.
    private final Object[] outValues;
    // Boolean array to register whether a parameter is an out parameter.
    private final boolean[] outRegistered;
    // int array to store the sql datatypes of the out parameters.
    private final int[] outTypes;
    // int array to store the scales of the out parameters.
    private final int[] outScales;
    
    
    /**
     * Uses forward-only, read-only result sets by chaining to the five-argument constructor, then
     * overwrites the command type that constructor stored.
     */
    JJCallableStatement( String sql, int paramCount, JJConnection connection ) throws SQLException
    {
        this( sql, paramCount, connection, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY );
        // This runs after the chained constructor has already set 124, so statements built through
        // this overload end up with 125.
        commandType = 125;
    }
    
    
    /**
     * The caller supplies the parameter count, and all four out-parameter arrays are sized to it.
     * Parameter index n (1-based) always maps to slot n - 1, so with paramCount 3 the valid slots
     * are 0 to 2.
     */
    JJCallableStatement( String sql, int paramCount, JJConnection connection, int resultSetType, int resultSetConcurrency )
            throws SQLException
    {
        super( sql, paramCount, connection, resultSetType, resultSetConcurrency );
        // The two public-facing overloads differ only in this value, which the shorter overload
        // then replaces with 125.
        commandType = 124;
        outValues = new Object[paramCount];
        outTypes = new int[paramCount];
        outScales = new int[paramCount];
        outRegistered = new boolean[paramCount];
    }
    
    
    /**
     * Same defaults as the first overload, but no parameter count is passed in; the count comes
     * from the superclass.
     */
    JJCallableStatement( String sql, JJConnection connection ) throws SQLException
    {
        this( sql, connection, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY );
        // Replaces the 114 stored by the chained constructor, in the same way the counted
        // overloads pair 124 with 125.
        commandType = 115;
    }
    
    
    JJCallableStatement( String sql, JJConnection connection, int resultSetType, int resultSetConcurrency )
            throws SQLException
    {
        super( sql, connection, resultSetType, resultSetConcurrency );
        commandType = 114;
        // No count is passed here, so the arrays are sized from the inherited paramCount as it
        // stands after the superclass constructor has returned. If that value is 0, the arrays are
        // empty and any registerOutParameter or getObject call must fail in the index check.
        outValues = new Object[paramCount];
        outTypes = new int[paramCount];
        outScales = new int[paramCount];
        outRegistered = new boolean[paramCount];
    }
    
    
    /**
     * Sends a call that may yield either a result set or an update count. It returns true when the
     * server answered with a result set, and in both cases it refreshes all registered out values
     * before returning.
     */
    @Override
    public boolean execute() throws SQLException
    {
        if( JJDriver.isLogging() )
        {
            JJDriver.log( "CallableStatement.exceute():\n " + parametersToString() );
        }
        // This check runs before the lock is taken and before any byte is written, so a failure
        // here leaves the protocol stream untouched.
        checkAllParametersSet();
        
        // Close the resultset if there is one
        if( resultSet != null )
        {
            // Any result set from an earlier execution is closed before the new request is sent,
            // so only one open result per statement is tracked in the field.
            resultSet.close();
        }
        
        boolean rstFollows;
        // The whole write, flush and read exchange holds the protocol lock. Because of this, no
        // other request using the same protocol object can slip its bytes between this request and
        // its reply, and the reply is read in the exact order it was written.
        synchronized( protocol )
        {
            // Send command to server.
            startRequest( 927 );
            // The request layout is: parameter count, named-parameter flag, the SQL text when that
            // flag is true, the parameter values, then the out-parameter table. The server must
            // read the fields in this same order.
            protocol.writeInt( paramCount );
            protocol.writeBoolean( hasNamedParams );
            if( hasNamedParams )
            {
                // The SQL text is sent only for named parameters. Otherwise the server relies on
                // the count and the positional values alone.
                protocol.writeString( sqlText );
            }
            // Pure out parameters still appear here with the type marker -10 that
            // registerOutParameter assigns, so each position from 1 to paramCount has an entry.
            sendParameters( types, values );
            // Must come after the input values. See writeOutParameterInfo for the per-parameter
            // layout.
            writeOutParameterInfo();
            flushRequest();
            
            // Get number of updates or resultset.
            rstFollows = protocol.readBoolean();
            
            // The reply starts with a flag. The result set or update count follows it, and the
            // out-parameter values come last, so populateOutValues can only run once this branch
            // has consumed its part of the stream.
            if( rstFollows )
            {
                readResultSet();
                // Uses -1 to mean "no update count", as JDBC expects when the current result is a
                // result set.
                updateCount = -1;
            }
            else
            {
                // Clearing the field means a later getResultSet-style read cannot return the set
                // closed at the start of this call.
                resultSet = null;
                updateCount = protocol.readInt();
            }
            
            // retrieve out values.
            populateOutValues();
        }
        // Returns the flag read from the server, not a value derived from the result set field.
        return rstFollows;
    }
    
    
    /**
     * Like execute, but the request code differs and the reply carries no leading flag. The reply
     * must therefore start directly with result set data, followed by the out values.
     */
    @Override
    public ResultSet executeQuery() throws SQLException
    {
        if( JJDriver.isLogging() )
        {
            JJDriver.log( "CallableStatement.executeQuery():\n " + parametersToString() );
        }
        
        // Checked before any bytes are sent, just as in execute.
        checkAllParametersSet();
        
        // Close the resultset if there is one
        if( resultSet != null )
        {
            // Closes the previous result set so that readResultSet starts with an empty field.
            resultSet.close();
        }
        
        synchronized( protocol )
        {
            // Send command to server.
            startRequest( 928 );
            // Same wire layout as execute, field for field: count, named flag, optional SQL text,
            // values, out-parameter table.
            protocol.writeInt( paramCount );
            protocol.writeBoolean( hasNamedParams );
            if( hasNamedParams )
            {
                protocol.writeString( sqlText );
            }
            // Values and types come from the arrays filled by the inherited setters and by
            // registerOutParameter.
            sendParameters( types, values );
            // write out parameter info to protocol
            writeOutParameterInfo();
            flushRequest();
            
            // Get resultset
            readResultSet();
            
            // retrieve out values.
            populateOutValues();
        }
        // Returns whatever readResultSet stored. Unlike execute, updateCount is not reset here.
        return resultSet;
    }
    
    
    /**
     * Sends the call expecting only an update count. Its reply is an int followed by the out
     * values, and no result set is read.
     */
    @Override
    public int executeUpdate() throws SQLException
    {
        if( JJDriver.isLogging() )
        {
            JJDriver.log( "CallableStatement.executeUpdate():\n " + parametersToString() );
        }
        
        checkAllParametersSet();
        
        // Holding the lock for the full exchange keeps the int and the out values paired with this
        // request.
        synchronized( protocol )
        {
            // Send command to server.
            startRequest( 929 );
            // Same request layout as execute and executeQuery, only the request code differs.
            protocol.writeInt( paramCount );
            protocol.writeBoolean( hasNamedParams );
            if( hasNamedParams )
            {
                protocol.writeString( sqlText );
            }
            sendParameters( types, values );
            // write out parameter info to protocol
            writeOutParameterInfo();
            flushRequest();
            
            // get number of updates
            updateCount = protocol.readInt();
            
            // retrieve out values.
            populateOutValues();
        }
        // Unlike execute and executeQuery, an earlier result set is closed only after the reply
        // and the out values have been read, not before the request is sent.
        if( resultSet != null )
        {
            resultSet.close();
        }
        // Returns the count read from the reply. The field keeps this value for later reads.
        return updateCount;
    }
    
    
    /**
     * Array out values cannot occur here, because registerOutParameter rejects ARRAY.
     */
    @Override
    public Array getArray( int arg0 ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }
    
    
    @Override
    public BigDecimal getBigDecimal( int i ) throws SQLException
    {
        // Passing scale 0 means the rescale step in the two-argument form is skipped. A
        // non-BigDecimal value such as Integer 5 therefore comes back as new BigDecimal(5.0) with
        // its natural scale.
        return this.getBigDecimal( i, 0 );
    }
    
    
    /**
     * Can return a BigDecimal which is a different instance than a BigDecimal(unscale) would be.
     * 
     */
    @Override
    public BigDecimal getBigDecimal( int i, int scale ) throws SQLException
    {
        // Goes through getObject, so an unregistered index throws and wasNull is updated.
        Object obj = this.getObject( i );
        if( obj == null )
        {
            return null;
        }
        else
        {
            if( obj instanceof BigDecimal )
            {
                // A stored BigDecimal, as read for NUMERIC and DECIMAL out parameters, is returned
                // unchanged; the requested scale is not applied to it.
                return (BigDecimal) obj;
            }
            else
            {
                // Other values are converted through a double. For example, the String "1.25"
                // becomes 1.25, and with scale 1 the HALF_DOWN rounding below turns it into 1.2. A
                // value that toNumber cannot parse raises SQLException S1000.
                BigDecimal returnValue = new BigDecimal( toNumber( obj ).doubleValue() );
                // Only a positive scale triggers rounding. Zero and negative values keep whatever
                // scale the double conversion produced.
                if( scale > 0 )
                {
                    returnValue = returnValue.setScale( scale, BigDecimal.ROUND_HALF_DOWN );
                }
                return returnValue;
            }
        }
    }
    
    
    @Override
    public Blob getBlob( int i ) throws SQLException
    {
        // A BLOB out parameter is stored as a JJLob read from the stream. It is returned directly
        // only if it is a Blob; otherwise the bytes path below is used.
        Object obj = getObject( i );
        if( obj == null )
        {
            return null;
        }
        if( obj instanceof Blob )
        {
            return (Blob) obj;
        }
        // getBytes calls getObject again, so the value is checked twice. For a non-byte[] object,
        // the bytes are those of its toString in the platform default charset.
        return LobUtil.createBlob( getBytes( i ) );
    }
    
    
    /**
     * @see java.sql.CallableStatement#getBoolean(int)
     */
    @Override
    public boolean getBoolean( int i ) throws SQLException
    {
        // A null value yields false, and wasNull reports true afterwards.
        Object o = getObject( i );
        if( o == null )
        {
            return false;
        }
        if( o instanceof Boolean )
        {
            return ((Boolean) o).booleanValue();
        }
        try
        {
            // Any value that converts to a number counts as true only when it equals exactly 1.0.
            // For example, Integer 1 and the String "1" give true, while 2 or "0.5" give false.
            return toNumber( o ).doubleValue() == 1.0;
        }
        catch( Exception e )
        {
            // Reached when toNumber throws, for example for a String such as "true" that Double
            // cannot parse. Only a case-insensitive "true" then gives true, so "yes" gives false.
            if( o instanceof String )
            {
                return ((String) o).equalsIgnoreCase( "true" );
            }
            // it is still possible to get the parameter via getObject
            return false;
        }
    }
    
    
    @Override
    public byte getByte( int i ) throws SQLException
    {
        Object obj = this.getObject( i );
        if( obj == null )
        {
            // Null maps to 0, as JDBC requires for primitive getters. Callers must check wasNull
            // to tell this apart from a stored zero.
            return 0;
        }
        if( obj instanceof Byte )
        {
            return ((Byte) obj).byteValue();
        }
        else
        {
            // Narrowing keeps the low eight bits. An Integer 300 becomes 44, and a Double 3.9
            // becomes 3.
            return toNumber( obj ).byteValue();
        }
    }
    
    
    @Override
    public byte[] getBytes( int i ) throws SQLException
    {
        // BINARY, VARBINARY and LONGVARBINARY out values are stored as byte[] and returned as the
        // same array without copying it here.
        Object obj = getObject( i );
        if( obj == null )
        {
            return null;
        }
        if( obj instanceof byte[] )
        {
            return (byte[]) obj;
        }
        else
        {
            // Any other value, such as a String, is encoded with the platform default charset. The
            // result for non-ASCII text therefore depends on the JVM's setting.
            return obj.toString().getBytes();
        }
    }
    
    
    @Override
    public Clob getClob( int i ) throws SQLException
    {
        // A CLOB out parameter is stored as a JJLob. It is returned directly only if it is a Clob;
        // otherwise a new Clob is built from the string form.
        Object obj = getObject( i );
        if( obj == null )
        {
            return null;
        }
        if( obj instanceof Clob )
        {
            return (Clob) obj;
        }
        // getString decodes a byte[] with the platform default charset and uses toString for
        // anything else.
        return LobUtil.createClob( getString( i ) );
    }
    
    
    @Override
    public java.sql.Date getDate( int i ) throws SQLException
    {
        Object obj = this.getObject( i );
        if( obj == null )
        {
            return null;
        }
        // The stored object is first normalized through JJConnection.toDate. The result must be a
        // java.util.Date, or the cast below throws ClassCastException.
        obj = JJConnection.toDate( obj );
        if( obj instanceof java.sql.Date )
        {
            // A java.sql.Date is returned as the stored instance, which is why the Calendar
            // overload clones it before shifting it.
            return (java.sql.Date) obj;
        }
        else
        {
            // Any other java.util.Date, such as a Timestamp, is rebuilt from its year, month and
            // day in the default time zone, so the time of day is dropped.
            return new java.sql.Date( ((java.util.Date) obj).getYear(), ((java.util.Date) obj).getMonth(),
                    ((java.util.Date) obj).getDate() );
        }
    }
    
    
    @Override
    public java.sql.Date getDate( int i, Calendar cal ) throws SQLException
    {
        // Reuses getDate(int), so registration checks, null handling and wasNull behave exactly as
        // in the plain form.
        java.sql.Date returnValue = getDate( i );
        if( returnValue == null )
        {
            return null;
        }
        // The zone difference is applied to a copy, so the stored out value is never changed.
        returnValue = (java.sql.Date) returnValue.clone();
        // The difference computed for this value and calendar is added to the epoch milliseconds
        // of the copy.
        long offset = JJConnection.zoneOffsetDiff( returnValue, cal );
        returnValue.setTime( returnValue.getTime() + offset );
        
        return returnValue;
    }
    
    
    @Override
    public double getDouble( int i ) throws SQLException
    {
        Object obj = this.getObject( i );
        if( obj == null )
        {
            // Null maps to 0.0, and wasNull is the only way to tell it apart from a stored zero.
            return 0;
        }
        if( obj instanceof Double )
        {
            return ((Double) obj).doubleValue();
        }
        // FLOAT and DOUBLE out parameters are stored as Double. A Float, Integer, BigDecimal or
        // numeric String is widened or parsed through toNumber.
        return toNumber( obj ).doubleValue();
    }
    
    
    @Override
    public float getFloat( int i ) throws SQLException
    {
        Object obj = this.getObject( i );
        if( obj == null )
        {
            // Null maps to 0.0f; see wasNull.
            return 0;
        }
        if( obj instanceof Float )
        {
            return ((Float) obj).floatValue();
        }
        else
        {
            // Only REAL out parameters are stored as Float. A Double is narrowed here, and very
            // large values become Infinity.
            return toNumber( obj ).floatValue();
        }
    }
    
    
    @Override
    public int getInt( int i ) throws SQLException
    {
        Object obj = this.getObject( i );
        if( obj == null )
        {
            // Null maps to 0; see wasNull.
            return 0;
        }
        if( obj instanceof Integer )
        {
            // INTEGER out parameters are stored as Integer. SMALLINT values are too, since
            // populateOutValues stores them as Integer as well.
            return ((Integer) obj).intValue();
        }
        else
        {
            // intValue truncates toward zero and narrows. Double 3.9 gives 3, and a Long above the
            // int range wraps around.
            return toNumber( obj ).intValue();
        }
    }
    
    
    @Override
    public long getLong( int i ) throws SQLException
    {
        Object obj = this.getObject( i );
        if( obj == null )
        {
            // Null maps to 0L; see wasNull.
            return 0;
        }
        if( obj instanceof Long )
        {
            return ((Long) obj).longValue();
        }
        else
        {
            // A BigDecimal or Double is truncated toward zero. A String goes through a double
            // first, so integers longer than 53 bits can lose precision.
            return toNumber( obj ).longValue();
        }
    }
    
    
    /**
     * Translate a parameter object to a Number object. Will first try to instantiate directly from
     * the object, then try to parse it from a string.
     */
    private Number toNumber( Object obj ) throws SQLException
    {
        // Callers have already returned early on null, so obj is never null here.
        if( obj instanceof Number )
        {
            return (Number) obj;
        }
        if( obj instanceof Boolean )
        {
            // Booleans map to 1 or 0, which is why getBoolean treats exactly 1.0 as true.
            return(((Boolean) obj).booleanValue() ? (Number) new Integer( 1 ) : (Number) new Integer( 0 ));
        }
        if( obj instanceof String )
        {
            try
            {
                // Every String is parsed as a Double, even for the integer getters. For example,
                // "12" becomes 12.0 and then getInt returns 12.
                return new Double( (String) obj );
            }
            catch( Exception e )
            {
            }
        }
        // Reached for unparsable Strings and for any other type, such as a Date or byte[].
        // getBoolean relies on this exception to fall back to comparing against "true".
        throw new SQLException( "[JJDriver] Value can't be parsed as a number.", "S1000" );
    }
    
    
    @Override
    public Object getObject( int i ) throws SQLException
    {
        // The index is validated before it is used as slot i - 1, so the array access below cannot
        // go out of range.
        checkParameterIndex( i );
        // Only positions passed to registerOutParameter can be read. An IN-only parameter throws
        // S1000 even though it has a value.
        if( !outRegistered[i - 1] )
        {
            throw new SQLException( "[JJDriver] Parameter " + i + " not registered as an out-parameter.", "S1000" );
        }
        
        // The slot holds the value from the most recent execution. Before the first execution it
        // is null, so this method then returns null and wasNull reports true.
        Object obj = outValues[i - 1];
        if( obj == null )
        {
            // Every index-based getter passes through here, so wasNull always reflects the last
            // getter called, whatever its return type.
            lastValueNull = true;
        }
        else
        {
            lastValueNull = false;
        }
        return obj;
    }
    
    
    @Override
    public Object getObject( int arg0, Map arg1 ) throws SQLException
    {
        // Type maps are not supported, so callers must use getObject(int) and convert the result
        // themselves.
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }
    
    
    @Override
    public Ref getRef( int arg0 ) throws SQLException
    {
        // Consistent with registerOutParameter rejecting REF.
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }
    
    
    @Override
    public short getShort( int i ) throws SQLException
    {
        Object obj = this.getObject( i );
        if( obj == null )
        {
            // Null maps to 0; see wasNull.
            return 0;
        }
        if( obj instanceof Short )
        {
            // This branch is taken only if a Short is stored. SMALLINT values arrive as Integer,
            // so they go through toNumber instead.
            return ((Short) obj).shortValue();
        }
        else
        {
            // Narrows to 16 bits. Integer 70000 becomes 4464.
            return toNumber( obj ).shortValue();
        }
    }
    
    
    @Override
    public String getString( int i ) throws SQLException
    {
        // getNString also relies on this method, so both behave the same.
        Object obj = this.getObject( i );
        if( obj == null )
        {
            return null;
        }
        
        if( obj instanceof String )
        {
            // VARCHAR, CHAR and LONGVARCHAR out values are stored as String and returned as is.
            return(String) obj;
        }
        if( obj instanceof byte[] )
        {
            // Binary out values are decoded with the platform default charset. This is the reverse
            // of getBytes for ASCII content.
            return new String( (byte[]) obj );
        }
        // All other types use their own toString. For example, a BigDecimal gives its plain or
        // scientific text, and a Timestamp gives its JDBC escape format.
        return obj.toString();
    }
    
    
    @Override
    public Time getTime( int i ) throws SQLException
    {
        Object obj = this.getObject( i );
        if( obj == null )
        {
            return null;
        }
        // The object is normalized first, in the same way as getDate. The cast below requires a
        // java.util.Date.
        obj = JJConnection.toDate( obj );
        if( obj instanceof Time )
        {
            return (Time) obj;
        }
        else
        {
            // A non-Time date is reduced to hours, minutes and seconds in the default time zone.
            // This constructor sets the date part to 1 January 1970, and the milliseconds are
            // lost.
            return new Time( ((java.util.Date) obj).getHours(), ((java.util.Date) obj).getMinutes(),
                    ((java.util.Date) obj).getSeconds() );
        }
    }
    
    
    @Override
    public Time getTime( int i, Calendar cal ) throws SQLException
    {
        // Delegates so that null handling and wasNull match getTime(int).
        Time returnValue = getTime( i );
        if( returnValue == null )
        {
            return null;
        }
        // The stored out value is copied before the zone difference is applied.
        returnValue = (Time) returnValue.clone();
        // The computed difference is added to the copy's milliseconds, and the stored value stays
        // unchanged.
        long offset = JJConnection.zoneOffsetDiff( returnValue, cal );
        returnValue.setTime( returnValue.getTime() + offset );
        
        return returnValue;
    }
    
    
    @Override
    public Timestamp getTimestamp( int i ) throws SQLException
    {
        // Goes through getObject like the other getters, so an unregistered index throws.
        Object obj = this.getObject( i );
        if( obj == null )
        {
            return null;
        }
        obj = JJConnection.toDate( obj );
        if( obj instanceof Timestamp )
        {
            return (Timestamp) obj;
        }
        else
        {
            // Unlike getDate and getTime, the full instant is kept. Only the epoch milliseconds
            // are carried over, so any sub-millisecond part is lost.
            return new Timestamp( ((java.util.Date) obj).getTime() );
        }
    }
    
    
    @Override
    public Timestamp getTimestamp( int i, Calendar cal ) throws SQLException
    {
        
        // Delegates so that null handling and wasNull match getTimestamp(int).
        Timestamp returnValue = getTimestamp( i );
        if( returnValue == null )
        {
            return null;
        }
        // The stored out value is copied before the zone difference is applied.
        returnValue = (Timestamp) returnValue.clone();
        // Only the copy is shifted. A later plain getTimestamp still returns the unshifted
        // instance.
        long offset = JJConnection.zoneOffsetDiff( returnValue, cal );
        returnValue.setTime( returnValue.getTime() + offset );
        
        return returnValue;
    }
    
    
    /**
     * Load the values of the out parameters into the memory.
     */
    private void populateOutValues() throws SQLException
    {
        // Walks the positions in the same order that writeOutParameterInfo wrote them and consumes
        // bytes only for registered ones. The reply therefore carries values for exactly the
        // registered positions, in ascending index order.
        for( int i = 0; i < paramCount; i++ )
        {
            if( outRegistered[i] )
            {
                // Every registered value starts with a marker byte that is consumed in both
                // branches. -1 means SQL NULL with no payload, and any other value is followed by
                // a payload.
                if( protocol.readByte() == -1 )
                { // -1 is null
                    outValues[i] = null;
                }
                else
                {
                    // The payload width comes from the type the client registered, not from
                    // anything the server sends. Client and server must agree on this layout, or
                    // the following reads consume the wrong bytes.
                    switch( outTypes[i] )
                    {
                        case java.sql.Types.TINYINT:
                            outValues[i] = new Byte( protocol.readByte() );
                            break;
                        case java.sql.Types.SMALLINT:
                            // A short is read from the wire but stored as Integer. That is why
                            // getShort always converts through toNumber for SMALLINT.
                            outValues[i] = new Integer( protocol.readShort() );
                            break;
                        case java.sql.Types.INTEGER:
                            outValues[i] = new Integer( protocol.readInt() );
                            break;
                        case java.sql.Types.BIGINT:
                            outValues[i] = new Long( protocol.readLong() );
                            break;
                        case java.sql.Types.REAL:
                            outValues[i] = new Float( protocol.readFloat() );
                            break;
                        case java.sql.Types.FLOAT:
                        case java.sql.Types.DOUBLE:
                            // FLOAT and DOUBLE share the eight-byte double encoding. Only REAL
                            // uses the four-byte float.
                            outValues[i] = new Double( protocol.readDouble() );
                            break;
                        case java.sql.Types.NUMERIC:
                        case java.sql.Types.DECIMAL:
                            // The BigDecimal is stored as read. The registered scale is sent to
                            // the server but not applied here.
                            outValues[i] = protocol.readBigDecimal();
                            break;
                        case java.sql.Types.VARCHAR:
                            outValues[i] = protocol.readString();
                            break;
                        case java.sql.Types.CHAR:
                            outValues[i] = protocol.readString();
                            break;
                        case java.sql.Types.LONGVARCHAR:
                            outValues[i] = protocol.readString();
                            break;
                        case java.sql.Types.BIT:
                            // BIT values are stored as Boolean, which getBoolean returns directly
                            // and toNumber maps to 1 or 0.
                            outValues[i] = new Boolean( protocol.readBoolean() );
                            break;
                        case java.sql.Types.BINARY:
                            outValues[i] = protocol.readBytes();
                            break;
                        case java.sql.Types.VARBINARY:
                            outValues[i] = protocol.readBytes();
                            break;
                        case java.sql.Types.LONGVARBINARY:
                            outValues[i] = protocol.readBytes();
                            break;
                        case java.sql.Types.NULL:
                            // A registered NULL type with a non-null marker stores null without
                            // reading any payload.
                            outValues[i] = null;
                            break;
                        case java.sql.Types.DATE:
                            // All three temporal types arrive as epoch milliseconds in a long.
                            // getDate, getTime and getTimestamp then return these instances
                            // directly.
                            outValues[i] = new Date( protocol.readLong() );
                            break;
                        case java.sql.Types.TIME:
                            outValues[i] = new Time( protocol.readLong() );
                            break;
                        case java.sql.Types.TIMESTAMP:
                            outValues[i] = new Timestamp( protocol.readLong() );
                            break;
                        case java.sql.Types.CLOB:
                        case java.sql.Types.BLOB:
                            // LOB values are built from the protocol stream itself. getBlob and
                            // getClob return them only when they implement the requested
                            // interface.
                            outValues[i] = new JJLob( protocol );
                            break;
                        default: {
                            
                        }
                        break;
                    }
                }
            }
        }
    }
    
    
    /**
     * Register a parameter as output parameter.
     */
    @Override
    public void registerOutParameter( int parameterIndex, int type ) throws SQLException
    {
        // Uses -1 as the scale, and this is the value writeOutParameterInfo sends when no scale is
        // given.
        this.registerOutParameter( parameterIndex, type, -1 );
    }
    
    
    /**
     * Register a parameter as output parameter.
     */
    @Override
    public void registerOutParameter( int parameterIndex, int type, int scale ) throws SQLException
    {
        // The index is validated first, so the array writes below stay within paramCount.
        checkParameterIndex( parameterIndex );
        
        // These types are rejected before anything is recorded, so a failed registration leaves
        // earlier registrations unchanged.
        if( type == java.sql.Types.DISTINCT || type == java.sql.Types.STRUCT || type == java.sql.Types.JAVA_OBJECT
                || type == java.sql.Types.OTHER || type == java.sql.Types.ARRAY || type == java.sql.Types.REF )
        {
            throw new SQLException( "[JJDriver] SQL data type: " + type + " not supported.", "S1004" );
        }

        int index = parameterIndex - 1;
        // Registering the same index again simply overwrites its type and scale. There is no way
        // to unregister an index.
        outRegistered[index] = true;
        outTypes[index] = type;
        outScales[index] = scale;
        // An IN OUT parameter that already has an input value keeps its own type and value. Only a
        // parameter with no value gets the marker type.
        if( !isSet[index] )
        {
            // pure out parameters are marked as set with a special type
            isSet[index] = true;
            // This -10 is sent as the parameter's type by sendParameters in every execute variant.
            types[index] = -10;
        }
    }
    
    
    /**
     * register out parameter
     */
    @Override
    public void registerOutParameter( int arg0, int arg1, String arg2 ) throws SQLException
    {
        // The type-name variant is not supported. Callers must use the form without a type name.
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }
    
    
    /**
     * Returns true if the last function readed a null value for the column.
     *
     * @see java.sql.CallableStatement#wasNull()
     */
    @Override
    public boolean wasNull() throws SQLException
    {
        // Defaults to false until a getter runs. It changes only in getObject(int), so the getters
        // that map null to 0 or false rely on this flag to signal SQL NULL.
        return lastValueNull;
    }
    
    
    /**
     * Writes one boolean for every position, followed by type and scale ints only for registered
     * ones. For example, with three parameters where only the second is registered as INTEGER
     * without a scale, it writes false, then true, Types.INTEGER and -1, then false.
     */
    private void writeOutParameterInfo() throws SQLException
    {
        for( int i = 0; i < paramCount; i++ )
        {
            protocol.writeBoolean( outRegistered[i] );
            if( outRegistered[i] )
            {
                protocol.writeInt( outTypes[i] );
                protocol.writeInt( outScales[i] );
            }
        }
    }
    

    /**
     * Parameters can only be registered by position. All three name-based registration forms throw
     * IM001.
     */
    @Override
    public void registerOutParameter( String parameterName, int sqlType ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    @Override
    public void registerOutParameter( String parameterName, int sqlType, int scale ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    @Override
    public void registerOutParameter( String parameterName, int sqlType, String typeName ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    /**
     * URL out values are not supported by position or by name.
     */
    @Override
    public URL getURL( int parameterIndex ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    /**
     * Setting values by parameter name is not supported. Index-based setters come from the
     * superclass and feed the types and values arrays sent at execution.
     */
    @Override
    public void setURL( String parameterName, URL x ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    /**
     * Named null setting throws as well, so a parameter cannot be marked null by name.
     */
    @Override
    public void setNull( String parameterName, int sqlType ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    @Override
    public void setBoolean( String parameterName, boolean x ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    @Override
    public void setByte( String parameterName, byte x ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    @Override
    public void setShort( String parameterName, short x ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    @Override
    public void setInt( String parameterName, int x ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    @Override
    public void setLong( String parameterName, long x ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    @Override
    public void setFloat( String parameterName, float x ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    @Override
    public void setDouble( String parameterName, double x ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    @Override
    public void setBigDecimal( String parameterName, java.math.BigDecimal x ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    /**
     * Named string setting is not supported either. Use the index-based setter followed by the
     * index-based getter.
     */
    @Override
    public void setString( String parameterName, String x ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    @Override
    public void setBytes( String parameterName, byte[] x ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    @Override
    public void setDate( String parameterName, Date x ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    @Override
    public void setTime( String parameterName, Time x ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    @Override
    public void setTimestamp( String parameterName, Timestamp x ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    /**
     * Stream setters by name are not supported in either the int or long length forms.
     */
    @Override
    public void setAsciiStream( String parameterName, InputStream inputStream, int length ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    @Override
    public void setBinaryStream( String parameterName, InputStream inputStream, int length ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    /**
     * Named setObject is not supported, whether or not a scale is given.
     */
    @Override
    public void setObject( String parameterName, Object x, int targetSqlType, int scale ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    @Override
    public void setObject( String parameterName, Object x, int targetSqlType ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    @Override
    public void setCharacterStream( String parameterName, Reader reader, int length ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    /**
     * The Calendar-taking named setters are not supported either.
     */
    @Override
    public void setDate( String parameterName, Date x, Calendar cal ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    @Override
    public void setTime( String parameterName, Time x, Calendar cal ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    @Override
    public void setTimestamp( String parameterName, Timestamp x, Calendar cal ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    @Override
    public void setNull( String parameterName, int sqlType, String typeName ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    /**
     * Reading out values by name is not supported. Each of these getters throws IM001 before any
     * value is examined, so wasNull is left unchanged.
     */
    @Override
    public String getString( String parameterName ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    @Override
    public boolean getBoolean( String parameterName ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    @Override
    public byte getByte( String parameterName ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    @Override
    public short getShort( String parameterName ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    @Override
    public int getInt( String parameterName ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    @Override
    public long getLong( String parameterName ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    @Override
    public float getFloat( String parameterName ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    @Override
    public double getDouble( String parameterName ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    @Override
    public byte[] getBytes( String parameterName ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    @Override
    public Date getDate( String parameterName ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    @Override
    public Time getTime( String parameterName ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    @Override
    public Timestamp getTimestamp( String parameterName ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    /**
     * Unlike getObject(int), this form never checks registration, because it always throws.
     */
    @Override
    public Object getObject( String parameterName ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    @Override
    public java.math.BigDecimal getBigDecimal( String parameterName ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    @Override
    public Object getObject( String parameterName, Map map ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    @Override
    public Ref getRef( String parameterName ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    /**
     * LOB getters by name throw, while their index forms return stored LOBs or build new ones.
     */
    @Override
    public Blob getBlob( String parameterName ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    @Override
    public Clob getClob( String parameterName ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    @Override
    public Array getArray( String parameterName ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    /**
     * The Calendar forms by name are not supported. Use the index-based forms, which copy and
     * shift the value.
     */
    @Override
    public Date getDate( String parameterName, Calendar cal ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    @Override
    public Time getTime( String parameterName, Calendar cal ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    @Override
    public Timestamp getTimestamp( String parameterName, Calendar cal ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    @Override
    public URL getURL( String parameterName ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    /**
     * RowId out values are not supported by index or by name.
     */
    @Override
    public RowId getRowId( int parameterIndex ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    @Override
    public RowId getRowId( String parameterName ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    @Override
    public void setRowId( String parameterName, RowId x ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    /**
     * National-character setters by name throw, and so do the named NClob setters below.
     */
    @Override
    public void setNString( String parameterName, String x ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    @Override
    public void setNCharacterStream( String parameterName, Reader reader, long length ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    @Override
    public void setNClob( String parameterName, NClob x ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    @Override
    public void setClob( String parameterName, Reader reader, long length ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    @Override
    public void setBlob( String parameterName, InputStream inputStream, long length ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    @Override
    public void setNClob( String parameterName, Reader reader, long length ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    /**
     * NClob values cannot be read back, even though CLOB out values can be read through getClob.
     */
    @Override
    public NClob getNClob( int parameterIndex ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    @Override
    public NClob getNClob( String parameterName ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    /**
     * SQLXML is not supported for setting or getting, by index or by name.
     */
    @Override
    public void setSQLXML( String parameterName, SQLXML x ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    @Override
    public SQLXML getSQLXML( int parameterIndex ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    @Override
    public SQLXML getSQLXML( String parameterName ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    @Override
    public String getNString( int parameterIndex ) throws SQLException
    {
        // Applies the same conversion rules as getString, including the default-charset decoding
        // of byte[] values and the registration check.
        return getString( parameterIndex );
    }

    @Override
    public String getNString( String parameterName ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    /**
     * Out values are only available as whole objects. None of the stream-based getters is
     * supported.
     */
    @Override
    public Reader getNCharacterStream( int parameterIndex ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    @Override
    public Reader getNCharacterStream( String parameterName ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    @Override
    public Reader getCharacterStream( int parameterIndex ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    @Override
    public Reader getCharacterStream( String parameterName ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    /**
     * Named Blob and Clob setters throw. Index-based LOB setting, if needed, goes through the
     * superclass.
     */
    @Override
    public void setBlob( String parameterName, Blob x ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    @Override
    public void setClob( String parameterName, Clob x ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    /**
     * The long-length and length-free stream setters by name are not supported either.
     */
    @Override
    public void setAsciiStream( String parameterName, InputStream inputStream, long length ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    @Override
    public void setBinaryStream( String parameterName, InputStream inputStream, long length ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    @Override
    public void setCharacterStream( String parameterName, Reader reader, long length ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    @Override
    public void setAsciiStream( String parameterName, InputStream inputStream ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    @Override
    public void setBinaryStream( String parameterName, InputStream inputStream ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    @Override
    public void setCharacterStream( String parameterName, Reader reader ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    @Override
    public void setNCharacterStream( String parameterName, Reader reader ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    @Override
    public void setClob( String parameterName, Reader reader ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    @Override
    public void setBlob( String parameterName, InputStream inputStream ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    @Override
    public void setNClob( String parameterName, Reader reader ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    /**
     * Typed getObject is not supported. Callers convert using the specific index-based getters
     * instead.
     */
    @Override
    public <T> T getObject( int parameterIndex, Class<T> type ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }

    @Override
    public <T> T getObject( String parameterName, Class<T> type ) throws SQLException
    {
        throw new SQLException( "[JJDriver] Driver does not support this function.", "IM001" );
    }
}
