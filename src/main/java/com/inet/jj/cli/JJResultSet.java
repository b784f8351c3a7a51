/*
 * Implements the JDBC ResultSet for a client whose rows are held by a server reached through a
 * PacketSession. Requests are tagged with resultId, and each request is sent and its reply read
 * while holding a lock on the channel. Replies that carry a current row are decoded by
 * readRowStatus into rowValues, and every value getter reads that array through getObject and then
 * converts the value. For read-only forward-only sets, next() buffers a batch of rows in rowCache
 * and serves them locally until the batch runs out. Updates are staged locally: the first update
 * copies the row into savedRowValues and marks columns in updatedColumns, and updateRow or
 * insertRow then writes every column to the server through sendUpdates.
 */
package com.inet.jj.cli;

import java.awt.Choice;
import java.awt.List;
import java.io.ByteArrayInputStream;
import java.io.CharArrayReader;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;
import java.util.Vector;
import java.sql.NClob;
import java.sql.RowId;
import java.sql.SQLXML;
import java.net.URL;

/**
 * Column data arrive as type codes that readRowStatus and readValue map to Java objects: 10 and 12
 * to Integer, 11 Byte, 13 Long, 14 Float, 15 Double, 16 BigDecimal, 17 String, 18 Date, 19 Time,
 * 20 Timestamp, 21 byte[], 22 Boolean, 24 and 25 JJLob, and -1 to null. The update methods send
 * the same codes back through sendUpdates. They also record 23 for updateNull, 26 and 27 for byte
 * streams and 30 for character streams.
 */
public class JJResultSet implements ResultSet{
  
  /**
   * Passed as the first argument of every sendRequest, so each request on the channel is tied to
   * this result set.
   */
  int resultId;

  /**
   * Connection link
   */
  PacketSession channel;

  /**
   * Built in the constructor from metaDataId; close() also sends its statementId to the server.
   */
  JJResultSetMetaData metaData;

  /**
   * May be null; the constructor then falls back to a read-only, forward-only set, and
   * getCursorName returns null.
   */
  private JJStatement statement;

  /**
   * Copied from the statement at construction. Only setFetchDirection and setFetchSize change the
   * first two afterwards. concurrency and resultType decide whether rowCache and the update arrays
   * exist.
   */
  private int fetchDirection, fetchSize, concurrency, resultType;

  /**
   * When true, checkScrollable, moveToInsertRow and moveToCurrentRow all throw, whatever the type
   * and concurrency are.
   */
  boolean updatable;
  
  /**
   * Parallel arrays of length columnCount, indexed by column number minus one; findColumn searches
   * columnNames before columnLabels.
   */
  String[] columnLabels, columnNames;
  
  /**
   * In this class it is read only by getAsciiStream, which compares it against
   * java.sql.Types.CLOB.
   */
  int[] columnTypes;
  
  /**
   * Taken from columnLabels.length; the row arrays, the update arrays and checkColumnIndex all use
   * it as the column count.
   */
  int columnCount;

  /**
   * rowValues holds the current row, with slot i for column i+1. Fetches overwrite it in place,
   * nextFromCache swaps in a cached array, and update methods write into it. savedRowValues exists
   * only for updatable sets and holds the copy taken at the first update, so cancelRowUpdates,
   * insertRow and moveToCurrentRow can restore it.
   */
  private Object[] rowValues, savedRowValues;

  /**
   * null means no updates are pending, which is exactly what isUpdated tests. Otherwise, true
   * marks each column changed since the last fetch, updateRow, insertRow or cancel.
   */
  private boolean[] updatedColumns;
  
  /**
   * Type code per column from the last update; sendUpdates uses it to choose how to encode the
   * staged value.
   */
  private byte[] updateTypes;
  
  /**
   * Length for stream updates (types 26, 27 and 30), or the scale passed with the value;
   * setUpdateValue always stores 0.
   */
  private int[] updateScales;
  
  /**
   * Set by getObject whenever there is a current row; the value getters all go through getObject,
   * so wasNull answers for the most recent read.
   */
  private boolean lastWasNull;

  // position settings

  private int rowNumber;

  /**
   * Cursor states kept in cursorPosition. FIRST and LAST are set only by absolute with 1 or -1,
   * last(), isFirst() and isLast(); next(), previous() and relative() record MIDDLE.
   */
  private static final byte AFTER_LAST = 1, BEFORE_FIRST = 2, LAST = 3,
  FIRST = 4, MIDDLE = 5, ON_INSERT_ROW = 6;

  /**
   * A new result set starts before the first row, which fetchNext uses to flag the first next()
   * call on a scrollable set.
   */
  private byte cursorPosition= BEFORE_FIRST;

  /**
   * close() sets it before contacting the server, so a second close returns at once; isClosed
   * reports it.
   */
  private boolean closed;
  
  /**
   * Passed with every request except the one close sends, which uses a fixed 1000.
   */
  int queryTimeout;
  
  /**
   * Buffered rows for next() on read-only forward-only sets, each element being an Object[] copy
   * of one row. It is null for all other sets, which fetch one row per next().
   */
  Vector rowCache;
  
  /**
   * Number of the last row once the server has reported the end of data, else -1; it lets
   * nextFromCache answer false without a request.
   */
  int totalRows= -1;
  
  /**
   * Row number of rowCache element 0: row n sits at index n - cacheOffset.
   */
  int cacheOffset= 1;
  
  
  /**
   * The three column arrays must have the same length, because columnCount is taken from
   * columnLabels alone. The channel is kept for all later requests.
   */
  JJResultSet(int resultId, JJStatement statement, PacketSession channel, int metaDataId, String[] columnLabels,
              String[] columnNames, int[] columnTypes) throws SQLException {
    this.resultId = resultId;
    this.statement = statement;
    this.channel= channel;
    if (statement != null) {
      this.fetchDirection = statement.fetchDirection;
      this.fetchSize = statement.fetchSize;
      this.concurrency= statement.resultSetConcurrency;
      this.resultType= statement.resultSetType;
      this.queryTimeout= statement.queryTimeout;
    } else {
      this.concurrency= ResultSet.CONCUR_READ_ONLY;
      this.resultType= ResultSet.TYPE_FORWARD_ONLY;
    }
    // Only read-only forward-only sets get a cache. With rowCache non-null, fetchNext serves
    // next() from buffered batches instead of sending one request per row.
    if( concurrency== CONCUR_READ_ONLY && resultType== TYPE_FORWARD_ONLY)
      rowCache= new Vector();
    
    this.columnCount= columnLabels.length;
    this.columnLabels= columnLabels;
    this.columnNames= columnNames;
    this.columnTypes= columnTypes;
    
    this.metaData= new JJResultSetMetaData(metaDataId,this);
    rowValues= new Object[columnCount];
    // Update buffers exist only for CONCUR_UPDATABLE sets; setUpdateValueScaled checks concurrency
    // before touching them.
    if( concurrency== CONCUR_UPDATABLE ){
      savedRowValues= new Object[columnCount];
      updateTypes= new byte[columnCount];
      updateScales= new int[columnCount];
    }
    
    if( JJDriver.isLogging() )
      JJDriver.log("new ResultSet("+resultId+", statement)");
  }

  /**
   * Move to a given row number.
   */
  public boolean absolute( int r ) throws SQLException {
    // The requested row goes to the server as given. fetchRow(false) then reads the resulting row
    // number from the reply, so rowNumber is whatever the server reports.
    synchronized( channel ) {
      channel.sendRequest(resultId, 500, queryTimeout );
      channel.writeInt( r );
      channel.sendWithRetry();
      if( fetchRow( false ) ) {
        // Only 1 and -1 map to FIRST and LAST. For example, absolute(5) on a five-row set still
        // records MIDDLE until isLast asks the server.
        if( r== 1 )
          cursorPosition= FIRST;
        else if( r== -1)
          cursorPosition= LAST;
        else
          cursorPosition= MIDDLE;
        return true;
      }
    }
    // no row. Find out where we are by the sign of the requested row
    
    if( r> 0 )
      cursorPosition= AFTER_LAST;
    else
      cursorPosition= BEFORE_FIRST;
    return false;
  }

  /* 
   * Move after last row.
   */
  public void afterLast() throws SQLException {
    // Neither afterLast nor beforeFirst contacts the server. The next previous() or next() passes
    // the position along as its boolean flag.
    rowNumber= 0;    // row number is zero after last
    cursorPosition= AFTER_LAST;
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#beforeFirst()
   */
  public void beforeFirst() throws SQLException {
    // As with afterLast, only local state changes; for a scrollable set, the following next()
    // sends true as its flag.
    rowNumber= 0;
    cursorPosition= BEFORE_FIRST;
  }
  

  /* (non-Javadoc)
   * @see java.sql.ResultSet#cancelRowUpdates()
   */
  public void cancelRowUpdates() throws SQLException {
    // Throws S1109 on the insert row; with no pending updates it is a no-op.
    checkNotOnInsertRow();
    if( updatedColumns== null )
      return;
    // A clone, not the saved array itself, is restored: the next update writes into rowValues in
    // place and would otherwise change the saved copy too.
    rowValues= savedRowValues.clone();
    updatedColumns= null;   // no more updates
  }

  void checkColumnIndex( int index ) throws SQLException {
    // Indexes are 1-based. With 3 columns, 1 to 3 pass, while 0 or 4 throw S1002.
    if( index < 1 || index> columnCount )
      throw new SQLException("[JJDriver] Column index: "+index+" out of range.", "S1002");
  }

  private void checkNotOnInsertRow() throws SQLException {
    // Guards the operations on the current row: cancelRowUpdates, deleteRow, refreshRow and
    // updateRow.
    if( cursorPosition== ON_INSERT_ROW )
      throw new SQLException("[JJDriver] Invalid cursor position.", "S1109");
  }

  void checkScrollable() throws SQLException {
    // Guards fillList and fillLists: they throw S1000 for forward-only sets or when updatable is
    // set.
    if( updatable || resultType==TYPE_FORWARD_ONLY )
      throw new SQLException("[JJDriver] Incorrect method's call. Result set's type is FORWARD ONLY.",
                             "S1000");
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#clearWarnings()
   */
  public void clearWarnings() throws SQLException {
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#close()
   */
  public void close() throws SQLException {
    // closed is set before the request, so a second close returns immediately even when the first
    // request failed.
    if( closed )
      return;
    closed= true;
    synchronized( channel ) {
      // Every exception from the request is swallowed, so close() does not throw because of the
      // channel; the cursor is marked closed on the channel inside the same try.
      try{
        // Uses a fixed timeout of 1000 instead of queryTimeout, and writes the metadata's
        // statementId after the request.
        channel.sendRequest(resultId, 505, 1000 );
        channel.writeInt( metaData.statementId );
        channel.setCursorOpen(false);
      }catch( Exception ex ){
      }
    }
    if( JJDriver.isLogging() )
      JJDriver.log("ResultSet.close(): "+ resultId);
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#deleteRow()
   */
  public void deleteRow() throws SQLException {
    checkNotOnInsertRow();
    // Without a current row the method does nothing instead of throwing.
    if( cursorPosition==BEFORE_FIRST || cursorPosition== AFTER_LAST )
      return;
    
    synchronized( channel ) {
      channel.sendRequest(resultId, 506, queryTimeout );
      channel.sendWithRetry();
      // fetchRow(false) loads the row the reply carries, together with its server row number. Its
      // result is not checked, so a reply without a row leaves rowNumber at 0 and moves the cursor
      // only if the reported number is 0 or less.
      fetchRow( false );
    }
  }

  /**
   * Streams one column of the whole result from the server into a caller-supplied Vector,
   * java.awt.List or java.awt.Choice. The cursor and rowValues are left untouched, because the
   * values are decoded by readValue.
   */
  public void fillList( int columnIndex, Object list ) throws SQLException {
    checkColumnIndex(columnIndex);
    checkScrollable();
    if( JJDriver.isLogging() )
      JJDriver.log("ResultSet.fillList("+ columnIndex +", "+ list + ")" );
    // A null list returns after the index and scroll checks, before any request is sent.
    if( list==null )
      return;
    // check list type first
    int type= 0;
    // type records which add method to use: 1 for Vector, 2 for List, 3 for Choice. Any other
    // class throws S1009 before the request.
    if( list instanceof Vector )
      type= 1;
    else if( list instanceof List )
      type= 2;
    else if( list instanceof Choice )
      type= 3;
    else
      throw new SQLException("[JJDriver] List of type '"+ list.getClass().getName() +
                             "' not supported.", "S1009");
    
    // The lock is held until the end marker arrives, so no other request can use the channel while
    // the column streams in.
    synchronized( channel ) {
      channel.sendRequest(resultId, 630, queryTimeout );
      channel.writeInt( columnIndex );
      channel.sendWithRetry();
      while( true ){
        // Each value is preceded by its type code. -10 ends the stream, and any other code is
        // passed to readValue.
        int c= channel.readByte();
        switch( c ){
          case -10: // end of data
            return;
          default:
            Object o= readValue( c );
            // A Vector receives the raw objects, including null. List and Choice take strings,
            // with null shown as an empty string and other values converted through toString().
            switch( type ){
              case 1:
                ((Vector)list).addElement( o );
              break;
              // addItem with index -1 appends at the end of the AWT List.
              case 2:
                ((List)list).addItem( o==null ? "" : o.toString(), -1 );
              break;
              case 3:
                ((Choice)list).addItem( o==null ? "" : o.toString() );
            }
        }
      }
    }
  }

  public void fillList( String columnLabel, Object list ) throws SQLException {
    // findColumn throws S0022 for an unknown label before anything is sent.
    fillList( findColumn(columnLabel), list );
  }

  /**
   * Fills several lists in one pass. The server sends values row by row, one per requested column
   * in the order of columnIndexes, and each value goes to the list at the same position. lists
   * must be at least as long as columnIndexes.
   */
  public void fillLists( int[] columnIndexes, Object[] lists ) throws SQLException {
    if( JJDriver.isLogging() )
      JJDriver.log("ResultSet.fillList("+ columnIndexes + ", "+ lists + ")" );
    checkScrollable();
    // An empty or null index array returns without a request, and lists is not examined.
    if( columnIndexes==null || columnIndexes.length==0 )
      return;
    int rCol= columnIndexes.length;
    // check lists types
    int[] type= new int[rCol];
    // All indexes and list types are validated before the request, so a bad entry throws before
    // any list is filled.
    for( int i= 0; i<rCol; i++ ) {
      checkColumnIndex( columnIndexes[i] );
      if( lists[i] instanceof Vector )
        type[i]= 1;
      else if( lists[i] instanceof List )
        type[i]= 2;
      else if( lists[i] instanceof Choice )
        type[i]= 3;
      else
        throw new SQLException("[JJDriver] List of type '"+ lists[i].getClass().getName() +
                               "' not supported.", "S1009");
    }
    synchronized( channel ) {
      channel.sendRequest(resultId, 631, queryTimeout );
      channel.writeIntArray( columnIndexes );
      channel.sendWithRetry();
      while( true ){
        // Values are interleaved. For columns {2, 5} the stream is row1col2, row1col5, row2col2,
        // row2col5 and so on, so i cycles through the columns for every row. The -10 end marker is
        // checked before each value.
        for( int i= 0; i<rCol; i++ ) {
          int c= channel.readByte();
          switch( c ){
            case -10: // end of data
              return;
            default:
              Object o= readValue( c );
              switch( type[i] ){
                case 1:
                  ((Vector)lists[i]).addElement( o );
                break;
                case 2:
                  ((List)lists[i]).addItem( o==null ? "" : o.toString(), -1 );
                break;
                case 3:
                  ((Choice)lists[i]).addItem( o==null ? "" : o.toString() );
              }
          }
        }
      }
    }
  }

  /**
   * Every label is mapped to an index first, so any unknown label throws S0022 before anything is
   * sent.
   */
  public void fillLists( String[] columnLabels, Object[] lists ) throws SQLException{
    if( columnLabels==null || columnLabels.length==0 )
      return;
    int rCol= columnLabels.length;
    int[] columnIndexes= new int[rCol];
    for( int i= 0; i<rCol; i++ ) {
      columnIndexes[i]= findColumn( columnLabels[i] );
    }
    fillLists( columnIndexes, lists );
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#findColumn(java.lang.String)
   */
  public int findColumn(String columnLabel) throws SQLException {
    // Names are searched before labels, case-insensitively, and the first match wins. For example,
    // with names {ID, NAME} and labels {ID, N}, 'n' matches no name but matches label 2, so the
    // result is 2. A null argument throws NullPointerException.
    for( int i= 0; i<columnCount; i++ )
      if( columnLabel.equalsIgnoreCase(columnNames[i]) )
        return i+1;
    for( int i= 0; i<columnCount; i++ )
      if( columnLabel.equalsIgnoreCase(columnLabels[i]) )
        return i+1;
    throw new SQLException("[JJDriver] Column '"+columnLabel+"' not found.", "S0022");
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#first()
   */
  public boolean first() throws SQLException {
    // On success the cursor is FIRST. With no row, absolute's sign rule sets AFTER_LAST, because 1
    // is positive.
    return absolute( 1 );
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#getArray(int)
   */
  public Array getArray(int i) throws SQLException {
    // Always throws IM001. getArray(String) still resolves the label first, so an unknown label
    // gives S0022 instead.
    throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#getArray(java.lang.String)
   */
  public Array getArray(String colName) throws SQLException {
    return getArray( findColumn(colName) );
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#getAsciiStream(int)
   */
  public InputStream getAsciiStream(int columnIndex) throws SQLException {
    // A server CLOB gives its characters, as Clob.getAsciiStream does.
    Object o= getObject( columnIndex );
    // Both conditions must hold. A JJLob in a column not typed CLOB, and every other value, go
    // through getBinaryStream.
    if( o instanceof JJLob && columnTypes[columnIndex - 1]== java.sql.Types.CLOB )
      return ((Clob)o).getAsciiStream();
    return getBinaryStream(columnIndex);
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#getAsciiStream(java.lang.String)
   */
  public InputStream getAsciiStream(String columnLabel)
      throws SQLException {
    return getAsciiStream( findColumn(columnLabel) );
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#getBigDecimal(int)
   */
  public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
    Object o= getObject( columnIndex );
    if( o== null )
      return null;
    if( o instanceof BigDecimal )
      return (BigDecimal)o;
    // Other numbers go through double, and new BigDecimal(double) keeps the double's exact binary
    // value, so a String '0.1' becomes 0.1000000000000000055511151231257827.... A String that does
    // not parse makes toNumber throw S1000.
    return new BigDecimal( toNumber(o).doubleValue() );
  }

  /**
   * @deprecated
   * @see java.sql.ResultSet#getBigDecimal(int, int)
   */
  public BigDecimal getBigDecimal(int columnIndex, int scale)
      throws SQLException {
    try{
      BigDecimal value= getBigDecimal( columnIndex );
      // A NULL column stays null.
      if( value== null )
        return null;
      // ROUND_HALF_DOWN rounds exact halves toward zero: a BigDecimal 2.345 with scale 2 gives
      // 2.34, and 2.346 gives 2.35. Any exception inside the try, including an SQLException from
      // getBigDecimal, is rethrown as S1009 with the scale in its message.
      return value.setScale( scale, BigDecimal.ROUND_HALF_DOWN );
    }catch( Exception ex ){
      throw new SQLException("[JJDriver] Invalid scale value: "+ scale +" : "+ ex.getMessage(), "S1009");
    }
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#getBigDecimal(java.lang.String)
   */
  public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
    return getBigDecimal( findColumn(columnLabel) );
  }

  /**
   * @deprecated
   * @see java.sql.ResultSet#getBigDecimal(java.lang.String, int)
   */
  public BigDecimal getBigDecimal(String columnLabel, int scale)
      throws SQLException {
    return getBigDecimal( findColumn(columnLabel), scale );
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#getBinaryStream(int)
   */
  public InputStream getBinaryStream(int columnIndex) throws SQLException {
    Object o= getObject( columnIndex );
    if( o== null )
      return null;
    // ByteArrayInputStream wraps the array without copying, so the stream reads the row's own byte
    // array.
    if( o instanceof byte[] )
      return new ByteArrayInputStream( (byte[])o );
    if( o instanceof Blob )
      return ((Blob)o).getBinaryStream();
    // Values that are not byte[] or Blob are encoded with the platform default charset.
    return new ByteArrayInputStream( o.toString().getBytes() );
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#getBinaryStream(java.lang.String)
   */

  public InputStream getBinaryStream(String columnLabel)
      throws SQLException {
    return getBinaryStream( findColumn(columnLabel) );
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#getBlob(int)
   */
  public Blob getBlob(int i) throws SQLException {
    Object o= getObject( i );
    if( o== null )
      return null;
    if( o instanceof Blob )
      return (Blob)o;
    // Non-Blob values are converted through getBytes, so a String becomes its default-charset
    // bytes before LobUtil.createBlob wraps them.
    return LobUtil.createBlob( getBytes( i ) );
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#getBlob(java.lang.String)
   */
  public Blob getBlob(String colName) throws SQLException {
    return getBlob( findColumn(colName) );
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#getBoolean(int)
   */
  public boolean getBoolean(int columnIndex) throws SQLException {
    Object o= getObject( columnIndex );
    // A NULL column reads as false.
    if( o== null )
      return false;
    if( o instanceof Boolean )
      return ((Boolean)o).booleanValue();
    // Numbers, and strings that parse as numbers, are true when not zero: '0' gives false and
    // '2.5' gives true. Other strings are true only for 'true' after trimming, in any letter case.
    // Values toNumber rejects, such as dates, give false.
    try{
      return toNumber(o).doubleValue() != 0 ;
    }catch( Exception ex ){
    }
    if( o instanceof String )
      return ((String)o).trim().equalsIgnoreCase( "true" );
    return false;
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#getBoolean(java.lang.String)
   */
  public boolean getBoolean(String columnLabel) throws SQLException {
    return getBoolean( findColumn(columnLabel) );
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#getByte(int)
   */
  public byte getByte(int i) throws SQLException {
    Object o= getObject( i );
    if( o== null )
      return 0;
    if( o instanceof Byte )
      return ((Byte)o).byteValue();
    // Narrowing follows Number.byteValue. An Integer 300 gives 44, and a String '7.9' parses to
    // 7.9 and truncates to 7.
    return toNumber(o).byteValue();
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#getByte(java.lang.String)
   */
  public byte getByte(String columnLabel) throws SQLException {
    int i= findColumn(columnLabel);
    return getByte( i );
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#getBytes(int)
   */
  public byte[] getBytes(int columnIndex) throws SQLException {
    Object o= getObject( columnIndex );
    if( o== null )
      return null;
    if( o instanceof byte[] )
      return (byte[])o;
    if( o instanceof Blob )
      return ((Blob)o).getBytes( 1, (int)((Blob)o).length() );
    // Any other value yields the bytes of its toString() in the platform default charset.
    return o.toString().getBytes();
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#getBytes(java.lang.String)
   */
  public byte[] getBytes(String columnLabel) throws SQLException {
    return getBytes( findColumn(columnLabel) );
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#getCharacterStream(int)
   */
  public Reader getCharacterStream(int columnIndex) throws SQLException {
    // Built on getString, so it shares its conversions; the whole value is already in memory
    // before the reader is created.
    String s= getString( columnIndex );
    if( s== null )
      return null;
    return new CharArrayReader( s.toCharArray() );
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#getCharacterStream(java.lang.String)
   */

  public Reader getCharacterStream(String columnLabel)
      throws SQLException {
    return getCharacterStream( findColumn(columnLabel) );
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#getClob(int)
   */
  public Clob getClob(int i) throws SQLException {
    Object o= getObject( i );
    if( o== null )
      return null;
    // Only a JJLob is returned as it is, cast to Clob. Every other non-null value, including a
    // Blob that is not a JJLob, is turned into a string by getString and wrapped by
    // LobUtil.createClob.
    if( o instanceof JJLob )
      return (Clob)o;
    return LobUtil.createClob( getString(i) );
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#getClob(java.lang.String)
   */

  public Clob getClob(String colName) throws SQLException {
    return getClob( findColumn(colName) );
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#getConcurrency()
   */
  public int getConcurrency() throws SQLException {
    return concurrency;
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#getCursorName()
   */
  public String getCursorName() throws SQLException {
    // The cursor name is read from the statement at call time, not copied at construction.
    if( statement== null )
      return null;
    return statement.cursorName;
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#getDate(int)
   */
  public Date getDate(int columnIndex) throws SQLException {
    Object o= getObject( columnIndex );
    if( o== null )
      return null;
    // JJConnection.toDate converts the value, and a java.sql.Date result is returned as it is.
    o= JJConnection.toDate( o );
    if( o instanceof Date )
      return (Date)o;
    // Other java.util.Date values are rebuilt from the deprecated year, month and day fields in
    // the default time zone, which drops the time of day. For example, a Timestamp at 14:30
    // becomes midnight of the same day.
    return new Date( ((java.util.Date)o).getYear(),
                     ((java.util.Date)o).getMonth(),
                     ((java.util.Date)o).getDate() );
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#getDate(int, java.util.Calendar)
   */
  public Date getDate(int columnIndex, Calendar cal) throws SQLException {
    Date date= getDate( columnIndex );
    if( date== null )
      return null;
    // The row's value is copied, so the offset is not applied to it again on the next call.
    date= (Date)date.clone();
    // The difference from JJConnection.zoneOffsetDiff is added in milliseconds, the unit setTime
    // expects.
    date.setTime( date.getTime() + JJConnection.zoneOffsetDiff( date, cal ) );
    return date;
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#getDate(java.lang.String)
   */
  public Date getDate(String columnLabel) throws SQLException {
    return getDate( findColumn(columnLabel) );
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#getDate(java.lang.String, java.util.Calendar)
   */
  public Date getDate(String columnLabel, Calendar cal) throws SQLException {
    return getDate( findColumn(columnLabel), cal );
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#getDouble(int)
   */
  public double getDouble(int columnIndex) throws SQLException {
    Object o= getObject( columnIndex );
    // A NULL column reads as 0; a String value must parse as a double, or toNumber throws S1000.
    if( o== null )
      return 0;
    if( o instanceof Double )
      return ((Double)o).doubleValue();
    return toNumber(o).doubleValue();
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#getDouble(java.lang.String)
   */
  public double getDouble(String columnLabel) throws SQLException {
    return getDouble( findColumn(columnLabel) );
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#getFetchDirection()
   */
  public int getFetchDirection() throws SQLException {
    return fetchDirection;
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#getFetchSize()
   */
  public int getFetchSize() throws SQLException {
    return fetchSize;
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#getFloat(int)
   */
  public float getFloat(int columnIndex) throws SQLException {
    Object o= getObject( columnIndex );
    if( o== null )
      return 0;
    if( o instanceof Float )
      return ((Float)o).floatValue();
    // floatValue may lose precision: a Double 0.1 becomes the nearest float.
    return toNumber(o).floatValue();
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#getFloat(java.lang.String)
   */
  public float getFloat(String columnLabel) throws SQLException {
    return getFloat( findColumn(columnLabel) );
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#getInt(int)
   */
  public int getInt(int columnIndex) throws SQLException {
    Object o= getObject( columnIndex );
    if( o== null )
      return 0;
    if( o instanceof Integer )
      return ((Integer)o).intValue();
    // intValue truncates toward zero and wraps for out-of-range longs: a Double 3.9 gives 3, and a
    // Long 4294967297 gives 1.
    return toNumber(o).intValue();
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#getInt(java.lang.String)
   */
  public int getInt(String columnLabel) throws SQLException {
    return getInt( findColumn(columnLabel) );
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#getLong(int)
   */
  public long getLong(int columnIndex) throws SQLException {
    Object o= getObject( columnIndex );
    if( o== null )
      return 0;
    if( o instanceof Long )
      return ((Long)o).longValue();
    // longValue truncates a Double or a parsed String: '12.7' gives 12.
    return toNumber(o).longValue();
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#getLong(java.lang.String)
   */
  public long getLong(String columnLabel) throws SQLException {
    return getLong( findColumn(columnLabel) );
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#getMetaData()
   */
  public ResultSetMetaData getMetaData() throws SQLException {
    return metaData;
  }

  private Number toNumber( Object o ) throws SQLException {
    // A Boolean maps to Integer 1 or 0. A String is parsed as a Double, which also accepts forms
    // such as ' 12 ', '1e3' and 'NaN'. Anything else, including a string that does not parse,
    // throws S1000.
    if( o instanceof Number )
      return (Number)o;
    if( o instanceof Boolean )
      return ((Boolean)o).booleanValue() ? (Number)new Integer(1) : new Integer(0);
    if( o instanceof String )
      try {
        return new Double((String)o);
      } catch (Exception e) {
      }
    throw new SQLException("[JJDriver] Value '"+ o +"' can't be parsed as a number.",
                           "S1000");
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#getObject(int)
   */
  public Object getObject(int columnIndex) throws SQLException {
    // The index range is checked first, then whether a current row exists, so a bad index throws
    // S1002 even before the first row.
    checkColumnIndex( columnIndex );
    if( cursorPosition== BEFORE_FIRST || cursorPosition== AFTER_LAST )
      throw new SQLException("[JJDriver] There is no current row.", "S1000");
    // On the insert row, a column not yet updated reads as null, while an updated one returns the
    // staged value from rowValues.
    if( cursorPosition== ON_INSERT_ROW &&
        (updatedColumns== null || !updatedColumns[columnIndex-1]) )
      return null;
    Object o= rowValues[columnIndex - 1 ];
    lastWasNull= o== null;
    return o;
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#getObject(int, java.util.Map)
   */
  public Object getObject(int i, Map map) throws SQLException {
    // Always throws IM001, and the label form delegates here after resolving the column.
    throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#getObject(java.lang.String)
   */
  public Object getObject(String columnLabel) throws SQLException {
    return getObject( findColumn( columnLabel ) );
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#getObject(java.lang.String, java.util.Map)
   */

  public Object getObject(String colName, Map map) throws SQLException {
    return getObject( findColumn( colName ), map );
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#getRef(int)
   */
  public Ref getRef(int i) throws SQLException {
    // Always throws IM001; getRef(String) reaches this throw after findColumn.
    throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#getRef(java.lang.String)
   */
  public Ref getRef(String colName) throws SQLException {
    return getRef( findColumn( colName ) );
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#getRow()
   */
  public int getRow() throws SQLException {
    // rowNumber is 0 whenever afterLast, beforeFirst or a reply without a row last set it; on the
    // insert row 0 is returned regardless.
    if( cursorPosition== ON_INSERT_ROW )
      return 0;
    return rowNumber;
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#getShort(int)
   */
  public short getShort(int columnIndex) throws SQLException {
    Object o= getObject( columnIndex );
    if( o== null )
      return 0;
    if( o instanceof Short )
      return ((Short)o).shortValue();
    // shortValue narrows like the other numeric getters: an Integer 70000 gives 4464.
    return toNumber(o).shortValue();
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#getShort(java.lang.String)
   */
  public short getShort(String columnLabel) throws SQLException {
    return getShort( findColumn(columnLabel) );
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#getStatement()
   */
  public Statement getStatement() throws SQLException {
    return statement;
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#getString(int)
   */
  public String getString(int columnIndex) throws SQLException {
    Object o= getObject( columnIndex );
    if( o== null )
      return null;
    if( o instanceof String )
      return (String)o;
    // A byte[] is decoded with the platform default charset.
    if( o instanceof byte[] )
      return new String( (byte[])o );
    // Anything else goes through LobUtil.asString. If that throws anything, even an Error,
    // toString() is used instead.
    try{
      return LobUtil.asString( o );
    }catch( Throwable th ){
      return o.toString();
    }
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#getString(java.lang.String)
   */
  public String getString(String columnLabel) throws SQLException {
    return getString( findColumn(columnLabel) );
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#getTime(int)
   */
  public Time getTime(int columnIndex) throws SQLException {
    Object o= getObject( columnIndex );
    if( o== null )
      return null;
    o= JJConnection.toDate( o );
    // A Time from toDate is returned as it is. Any other date keeps only hours, minutes and
    // seconds in the default time zone, with the date part set to the epoch day by the Time
    // constructor and milliseconds dropped.
    if( o instanceof Time )
      return (Time)o;
    //Date conversion
    return new Time( ((java.util.Date)o).getHours(),
                     ((java.util.Date)o).getMinutes(),
                     ((java.util.Date)o).getSeconds() );
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#getTime(int, java.util.Calendar)
   */
  public Time getTime(int columnIndex, Calendar cal) throws SQLException {
    Time time= getTime( columnIndex );
    if( time== null )
      return null;
    // The row's value is copied, so the offset is not applied to it again on the next call.
    time= (Time)time.clone();
    // As in getDate, the zone difference is added to a copy, so the value stored in the row is not
    // changed.
    time.setTime( time.getTime() + JJConnection.zoneOffsetDiff( time, cal ) );
    return time;
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#getTime(java.lang.String)
   */
  public Time getTime(String columnLabel) throws SQLException {
    return getTime( findColumn(columnLabel) );
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#getTime(java.lang.String, java.util.Calendar)
   */
  public Time getTime(String columnLabel, Calendar cal) throws SQLException {
    // Unlike getTime(int, Calendar), this label form is not supported and always throws IM001.
    throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#getTimestamp(int)
   */
  public Timestamp getTimestamp(int columnIndex) throws SQLException {
    Object o= getObject( columnIndex );
    if( o== null )
      return null;
    o= JJConnection.toDate( o );
    // Any other date is converted by its millisecond value, so the instant is kept exactly, unlike
    // in getDate and getTime.
    if( o instanceof Timestamp )
      return (Timestamp)o;
    //Date conversion
    return new Timestamp( ((java.util.Date)o).getTime() );
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#getTimestamp(int, java.util.Calendar)
   */
  public Timestamp getTimestamp(int columnIndex, Calendar cal)
      throws SQLException {
    Timestamp timestamp= getTimestamp( columnIndex );
    if( timestamp== null )
      return null;
    // The row's value is copied, so the offset is not applied to it again on the next call.
    timestamp= (Timestamp)timestamp.clone();
    timestamp.setTime( timestamp.getTime() + JJConnection.zoneOffsetDiff( timestamp, cal ) );
    return timestamp;
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#getTimestamp(java.lang.String)
   */
  public Timestamp getTimestamp(String columnLabel) throws SQLException {
    return getTimestamp( findColumn(columnLabel) );
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#getTimestamp(java.lang.String, java.util.Calendar)
   */
  public Timestamp getTimestamp(String columnLabel, Calendar cal)
      throws SQLException {
    // Unlike getTimestamp(int, Calendar), this label form is not supported and always throws
    // IM001.
    throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#getType()
   */
  public int getType() throws SQLException {
    return resultType;
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#getUnicodeStream(int)
   */
  public InputStream getUnicodeStream(int columnIndex) throws SQLException {
    String s= getString( columnIndex );
    if( s== null )
      return null;
    int rCh= s.length();
    byte[] buff= new byte[rCh*2];
    // Each char becomes two bytes, high byte first: 'A' (0x0041) gives 0x00 0x41, so a 5-character
    // string yields 10 bytes.
    for( int i= 0; i<rCh; i++ ) {
      char ch= s.charAt( i );
      buff[ 2 * i ]   = (byte)(ch>>8);
      buff[ 2 * i + 1]= (byte)ch;
    }
    return new ByteArrayInputStream( buff );
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#getUnicodeStream(java.lang.String)
   */
  public InputStream getUnicodeStream(String columnLabel)
      throws SQLException {
    return getUnicodeStream( findColumn(columnLabel) );
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#getWarnings()
   */
  public SQLWarning getWarnings() throws SQLException {
    // Warnings are never collected, and clearWarnings does nothing either.
    return null;
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#insertRow()
   */
  public void insertRow() throws SQLException {
    // Only allowed after moveToInsertRow; other positions throw S1109.
    if( cursorPosition!= ON_INSERT_ROW )
      throw new SQLException("[JJDriver] Cursor not on insert row.", "S1109");
    boolean updated;
    synchronized( channel ) {
      channel.sendRequest(resultId, 572, queryTimeout );
      if( updatedColumns== null )
        updatedColumns= new boolean[columnCount]; // in case nothing is updated
      // sendUpdates writes one entry per column after the request and reports whether any column
      // was marked; the request is sent in either case.
      updated= sendUpdates();
      channel.sendWithRetry();
    }
    // The cursor stays on the insert row after sending; the pending updates are cleared and the
    // values of the current row come back from the copy taken at the first update.
    if( updated )
      rowValues= savedRowValues.clone();
    updatedColumns= null;
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#isAfterLast()
   */
  public boolean isAfterLast() throws SQLException {
    return cursorPosition== AFTER_LAST;
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#isBeforeFirst()
   */
  public boolean isBeforeFirst() throws SQLException {
    return cursorPosition== BEFORE_FIRST;
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#isFirst()
   */
  public boolean isFirst() throws SQLException {
    // FIRST is answered locally. Only a MIDDLE cursor asks the server, and a true reply promotes
    // the cursor to FIRST so the next call needs no request. All other positions answer false.
    if( cursorPosition== FIRST )
      return true;
    if( cursorPosition!= MIDDLE || cursorPosition==LAST )
      return false;
    synchronized( channel ) {
      channel.sendRequest(resultId, 575, queryTimeout );
      channel.sendWithRetry();
      if( !channel.readBoolean() )
        return false;
        cursorPosition= FIRST;
    }
    return true;
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#isLast()
   */
  public boolean isLast() throws SQLException {
    // Same scheme as isFirst: LAST is answered locally, MIDDLE asks the server and is promoted on
    // a true reply, and everything else gives false.
    if( cursorPosition== LAST )
      return true;
    if( cursorPosition!= MIDDLE || cursorPosition== FIRST)
      return false;
    synchronized( channel ) {
      channel.sendRequest(resultId, 576, queryTimeout );
      channel.sendWithRetry();
      if( !channel.readBoolean() )
        return false;
        cursorPosition= LAST;
    }
    return true;
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#isOnInsertRow()
   */
  public boolean isOnInsertRow() {
    return cursorPosition== ON_INSERT_ROW;
  }

  /**
   * Public helper outside the ResultSet interface: true while updates are staged and not yet sent
   * or cancelled.
   */
  public boolean isUpdated(){
    return updatedColumns!=null;
  }
  
  /* (non-Javadoc)
   * @see java.sql.ResultSet#last()
   */
  public boolean last() throws SQLException {
    // On success the cursor is LAST, with the row number taken from the reply; with no row, as on
    // an empty set, it goes before the first row.
    synchronized( channel ) {
      channel.sendRequest(resultId, 577, queryTimeout );
      channel.sendWithRetry();
      if( fetchRow( false ) ) {
        cursorPosition= LAST;
        return true;
      }
    }
    cursorPosition= BEFORE_FIRST;
    return false;
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#moveToCurrentRow()
   */
  public void moveToCurrentRow() throws SQLException {
    // Throws S1000 for read-only sets or when updatable is set; off the insert row the method is a
    // no-op.
    if( updatable || concurrency==CONCUR_READ_ONLY )
      throw new SQLException("[JJDriver] This Result Set is not updatable.", "S1000");
    if( cursorPosition!= ON_INSERT_ROW )
      return;
    // The cursor becomes MIDDLE even if it was FIRST or LAST before moveToInsertRow, because
    // moveToInsertRow keeps no record of the earlier position.
    cursorPosition= MIDDLE;
    synchronized( channel ) {
      channel.sendRequest(resultId, 578, queryTimeout );
      channel.sendWithRetry();
    }
    // Values staged on the insert row are dropped and the row saved at the first update comes
    // back; with no updates, rowValues still holds the current row.
    if( updatedColumns!= null ){
      rowValues= savedRowValues.clone();
      updatedColumns= null;   // no more updates
    }
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#moveToInsertRow()
   */
  public void moveToInsertRow() throws SQLException {
    // Only local state changes: no request is sent, and rowValues keeps the current row until the
    // first update saves it.
    if( updatable || concurrency==CONCUR_READ_ONLY )
      throw new SQLException("[JJDriver] Result Set is not updatable.", "S1000");
    cursorPosition= ON_INSERT_ROW;
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#next()
   */
  public boolean next() throws SQLException {
    // Once the cursor is after the last row, next() returns false without contacting the server. A
    // successful move always records MIDDLE, never FIRST or LAST.
    if( cursorPosition== AFTER_LAST )
      return false;
    if( fetchNext() )
      cursorPosition= MIDDLE;
    else
      cursorPosition= AFTER_LAST;
    return cursorPosition== MIDDLE;
  }

  private boolean fetchNext() throws SQLException {
    // Read-only forward-only sets read from the batch cache. Every other set sends one request per
    // call and counts rowNumber up by one through fetchRow(true), instead of reading it from the
    // reply.
    if( rowCache!=null )
      return nextFromCache();
    synchronized( channel ) {
      channel.sendRequest(resultId, 580, queryTimeout );
      // The flag is true only on the first next() from before the first row of a scrollable set.
      channel.writeBoolean( cursorPosition== BEFORE_FIRST && resultType!= TYPE_FORWARD_ONLY );
      channel.sendWithRetry();
      return fetchRow( true );
    }
  }
  
  /* (non-Javadoc)
   * @see java.sql.ResultSet#previous()
   */
  public boolean previous() throws SQLException {
    // Before the first row it returns false locally. The flag tells the server whether the cursor
    // is after the last row; a successful move records MIDDLE and a failed one BEFORE_FIRST.
    if( cursorPosition== BEFORE_FIRST )
      return false;
    synchronized( channel ) {
      channel.sendRequest(resultId, 581, queryTimeout );
      channel.writeBoolean( cursorPosition== AFTER_LAST );
      channel.sendWithRetry();
      if( fetchRow( false ) ) {
        cursorPosition= MIDDLE;
        return cursorPosition== MIDDLE;
      }
    }
    cursorPosition= BEFORE_FIRST;
    return false;
  }

  // reads one value whose type code was already read from the channel
  private Object readValue( int c ) throws SQLException {
    // Used only by fillList and fillLists. Each code reads its matching payload from the channel;
    // 12 reads a short but yields an Integer. -1 and any unlisted code return null without reading
    // further.
    switch( c ){
      case 11:
        return new Byte( channel.readByte() );
      case 12:
        return new Integer( channel.readShort() );
      case 10:
        return new Integer( channel.readInt() );
      case 13:
        return new Long( channel.readLong() );
      case 14:
        return new Float( channel.readFloat() );
      case 15:
        return new Double( channel.readDouble() );
      case 16:
        return channel.readBigDecimal();
      case 17:
        return channel.readString();
      case 22:
        return new Boolean( channel.readBoolean() );
      case 18:
        return new Date( channel.readLong() );
      case 19:
        return new Time( channel.readLong() );
      case 20:
        return new Timestamp( channel.readLong() );
      case 21:
        return channel.readBytes();
      case 24:
      case 25:
        // Both LOB codes produce a JJLob constructed on the channel.
        return new JJLob( channel );
      case -1:
      default:
        return null;
    }
  }
  
  // true if a row was read into rowValues
  private boolean fetchRow( boolean advanceBy1 ) throws SQLException {
    // Status 1 with a positive row number means a row was decoded into rowValues. Any other
    // status, or a row number of 0 or less, gives false.
    return readRowStatus( advanceBy1 )==1;
  }
  
  private byte readRowStatus( boolean advanceBy1 ) throws SQLException {
    // The reply starts with a status byte. Anything but 1 resets rowNumber to 0 and is returned
    // unchanged, which nextFromCache uses to tell status 0 from status 2.
    int rc= channel.readByte();
    if( rc!=1 ){
      rowNumber= 0;
      return (byte)rc;
    }
    // With advanceBy1 the row number is counted locally; otherwise the server sends it as an int.
    // For example, after row 4, next() makes it 5, while absolute uses whatever the reply says.
    if( advanceBy1 )
      rowNumber++;
    else
      rowNumber= channel.readInt();
    // A row number of 0 or less means no row: the cursor goes before the first row, status 0 is
    // returned, and no column values are read.
    if( rowNumber<=0 ){
      cursorPosition= BEFORE_FIRST;
      rowNumber= 0;
      return 0;
    }
    // One type code plus payload per column, in column order, decoded as in readValue but stored
    // straight into rowValues.
    for( int i= 0; i<columnCount; i++ ) {
      rc= channel.readByte();
      switch( rc ){
        case 11:
          rowValues[i]= new Byte( channel.readByte() );
        break;
        case 12:
          rowValues[i]= new Integer( channel.readShort() );
        break;
        case 10:
          rowValues[i]= new Integer( channel.readInt() );
        break;
        case 13:
          rowValues[i]= new Long( channel.readLong() );
        break;
        case 14:
          rowValues[i]= new Float( channel.readFloat() );
        break;
        case 15:
          rowValues[i]= new Double( channel.readDouble() );
        break;
        case 16:
          rowValues[i]= channel.readBigDecimal();
        break;
        case 17:
          rowValues[i]= channel.readString();
        break;
        case 22:
          rowValues[i]= new Boolean( channel.readBoolean() );
        break;
        case 18:
          rowValues[i]= new Date( channel.readLong() );
        break;
        case 19:
          rowValues[i]= new Time( channel.readLong() );
        break;
        case 20:
          rowValues[i]= new Timestamp( channel.readLong() );
        break;
        case 21:
          rowValues[i]= channel.readBytes();
        break;
        case 24:
        case 25:
          rowValues[i]= new JJLob( channel );
        break;
        case -1:
          rowValues[i]= null;
        break;
      }
    }
    // Loading a row discards any staged updates, so a following updateRow sends nothing.
    updatedColumns= null;   // no more updates
    return 1;
  }
  
  private boolean nextFromCache() throws SQLException {
    // Row n is at index n - cacheOffset. For example, with cacheOffset 11 and 5 cached rows, rows
    // 11 to 15 are held; at row 12 the next row, 13, is at index 2.
    int nextRow= rowNumber+1;
    int inCache= nextRow-cacheOffset;
    if( inCache<rowCache.size() ){
      rowNumber++;
      rowValues= (Object[])rowCache.elementAt( rowNumber-cacheOffset );
      return true;
    }
    // Once the end is known, no request is made: with totalRows 15, asking for row 16 returns
    // false at once.
    if( totalRows>0 && totalRows<nextRow )
      return false;
    synchronized( channel ){
      // A refill replaces the whole batch, and rows are read until a status other than 1 ends it.
      rowCache.removeAllElements();
      channel.sendRequest(resultId, 579, queryTimeout );
      channel.sendWithRetry();
      while( true ){
        // Each status-1 row is decoded into rowValues and a clone is cached, because the next
        // decode overwrites the same array. readRowStatus also advances rowNumber for each row and
        // zeroes it on the closing status, so rowNumber is set again below.
        int c= readRowStatus( true );
        switch( c ){
          case 0: // EOF
            // Status 0 marks the end of data: asking for row 11 and receiving 5 rows sets
            // totalRows to 11 + 5 - 1 = 15. Status 0 then falls through to the status-2 handling.
            totalRows= nextRow+rowCache.size()-1;
          case 2: // last row already 
            // A non-empty batch makes row nextRow current from index 0 and moves cacheOffset
            // there. An empty one returns false, with rowNumber left at 0 by readRowStatus.
            if( rowCache.size()>0 ){
              rowNumber= nextRow;
              cacheOffset= nextRow;
              rowValues= (Object[])rowCache.elementAt( 0 );
              return true;
            }
            return false;
          case 1:
            rowCache.addElement( rowValues.clone() );
        }
      }
    }
  }
  
  /* (non-Javadoc)
   * @see java.sql.ResultSet#refreshRow()
   */
  public void refreshRow() throws SQLException {
    // Without a current row the method does nothing. Otherwise the reply's row replaces rowValues
    // and rowNumber, and readRowStatus drops any staged updates.
    checkNotOnInsertRow();
    if( cursorPosition==BEFORE_FIRST || cursorPosition== AFTER_LAST )
      return;
    synchronized( channel ) {
      channel.sendRequest(resultId, 582, queryTimeout );
      channel.sendWithRetry();
      fetchRow( false );
    }
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#relative(int)
   */
  public boolean relative(int rows) throws SQLException {
    // The offset goes to the server, and the reply carries the resulting row with its number.
    // Success records MIDDLE even when that row is the first or last. With no row, a positive
    // offset leaves the cursor after the last row, and zero or a negative offset leaves it before
    // the first.
    synchronized( channel ) {
      channel.sendRequest(resultId, 583, queryTimeout );
      channel.writeInt( rows );
      channel.sendWithRetry();
      if( fetchRow( false ) ) {
        cursorPosition= MIDDLE;
        return true;
      }
    }
    if( rows>0 )
      cursorPosition= AFTER_LAST;
    else
      cursorPosition= BEFORE_FIRST;
    return false;
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#rowDeleted()
   */
  public boolean rowDeleted() throws SQLException {
    // rowDeleted, rowInserted and rowUpdated each ask the server on every call; no answer is kept
    // locally.
    synchronized( channel ) {
      channel.sendRequest(resultId, 584, queryTimeout );
      channel.sendWithRetry();
      return channel.readBoolean();
    }
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#rowInserted()
   */

  public boolean rowInserted() throws SQLException {
    synchronized( channel ) {
      channel.sendRequest(resultId, 585, queryTimeout );
      channel.sendWithRetry();
      return channel.readBoolean();
    }
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#rowUpdated()
   */
  public boolean rowUpdated() throws SQLException {
    synchronized( channel ) {
      channel.sendRequest(resultId, 586, queryTimeout );
      channel.sendWithRetry();
      return channel.readBoolean();
    }
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#setFetchDirection(int)
   */
  public void setFetchDirection(int newDirection) throws SQLException {
    // The server is told first, and the local field changes only if the send returns without
    // throwing.
    synchronized( channel ) {
      channel.sendRequest(resultId, 587, queryTimeout );
      channel.writeInt( newDirection );
      channel.sendWithRetry();
    }
    this.fetchDirection= newDirection;
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#setFetchSize(int)
   */
  public void setFetchSize(int newSize) throws SQLException {
    // Same order as setFetchDirection: the request is sent first, then fetchSize is stored.
    synchronized( channel ) {
      channel.sendRequest(resultId, 588, queryTimeout );
      channel.writeInt( newSize );
      channel.sendWithRetry();
    }
    this.fetchSize= newSize;
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#updateAsciiStream(int, java.io.InputStream, int)
   */
  public void updateAsciiStream(int columnIndex, InputStream x, int length)
      throws SQLException {
    // Staged as type 26, with the length kept in updateScales. The stream is passed to the channel
    // only when updateRow or insertRow calls sendUpdates.
    setUpdateValueScaled( columnIndex, x, length, 26 );
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#updateAsciiStream(java.lang.String, java.io.InputStream, int)
   */
  public void updateAsciiStream(String columnLabel, InputStream x, int length)
      throws SQLException {
    updateAsciiStream( findColumn(columnLabel), x, length );
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#updateBigDecimal(int, java.math.BigDecimal)
   */
  public void updateBigDecimal(int columnIndex, BigDecimal x)
      throws SQLException {
    // Staged as type 16; a null value is later sent as -1, like any null.
    setUpdateValue( columnIndex, x, 16 );
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#updateBigDecimal(java.lang.String, java.math.BigDecimal)
   */
  public void updateBigDecimal(String columnLabel, BigDecimal x)
      throws SQLException {
    updateBigDecimal( findColumn(columnLabel), x );
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#updateBinaryStream(int, java.io.InputStream, int)
   */
  public void updateBinaryStream(int columnIndex, InputStream x, int length)
      throws SQLException {
    // Type 27 is handled exactly like type 26 in sendUpdates, with the same writer and the stored
    // length.
    setUpdateValueScaled( columnIndex, x, length, 27 );
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#updateBinaryStream(java.lang.String, java.io.InputStream, int)
   */
  public void updateBinaryStream(String columnLabel, InputStream x,
                                 int length) throws SQLException {
    updateBinaryStream( findColumn(columnLabel), x, length );
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#updateBoolean(int, boolean)
   */
  public void updateBoolean(int columnIndex, boolean x) throws SQLException {
    // Staged as type 22 and written by sendUpdates with writeBoolean.
    setUpdateValue( columnIndex, new Boolean( x ), 22 );
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#updateBoolean(java.lang.String, boolean)
   */
  public void updateBoolean(String columnLabel, boolean x)
      throws SQLException {
    updateBoolean( findColumn(columnLabel), x );
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#updateByte(int, byte)
   */
  public void updateByte(int columnIndex, byte x) throws SQLException {
    setUpdateValue( columnIndex, new Byte( x ), 11 );
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#updateByte(java.lang.String, byte)
   */
  public void updateByte(String columnLabel, byte x) throws SQLException {
    updateByte( findColumn(columnLabel), x );
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#updateBytes(int, byte[])
   */
  public void updateBytes(int columnIndex, byte[] x) throws SQLException {
    setUpdateValue( columnIndex, x, 21 );
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#updateBytes(java.lang.String, byte[])
   */
  public void updateBytes(String columnLabel, byte[] x) throws SQLException {
    updateBytes( findColumn(columnLabel), x );
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#updateCharacterStream(int, java.io.Reader, int)
   */
  public void updateCharacterStream(int columnIndex, Reader x, int length)
      throws SQLException {
    // Type 30: sendUpdates hands the Reader and length to writeCharStream.
    setUpdateValueScaled( columnIndex, x, length, 30 );
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#updateCharacterStream(java.lang.String, java.io.Reader, int)
   */
  public void updateCharacterStream(String columnLabel, Reader x,
                                    int length) throws SQLException {
    updateCharacterStream( findColumn(columnLabel), x, length );
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#updateDate(int, java.sql.Date)
   */
  public void updateDate(int columnIndex, Date x) throws SQLException {
    // Types 18, 19 and 20 are all sent as the value's getTime() milliseconds.
    setUpdateValue( columnIndex, x, 18 );
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#updateDate(java.lang.String, java.sql.Date)
   */
  public void updateDate(String columnLabel, Date x) throws SQLException {
    updateDate( findColumn(columnLabel), x );
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#updateDouble(int, double)
   */
  public void updateDouble(int columnIndex, double x) throws SQLException {
    setUpdateValue( columnIndex, new Double( x ), 15 );
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#updateDouble(java.lang.String, double)
   */
  public void updateDouble(String columnLabel, double x)
      throws SQLException {
    updateDouble( findColumn(columnLabel), x );
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#updateFloat(int, float)
   */
  public void updateFloat(int columnIndex, float x) throws SQLException {
    setUpdateValue( columnIndex, new Float( x ), 14 );
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#updateFloat(java.lang.String, float)
   */
  public void updateFloat(String columnLabel, float x) throws SQLException {
    updateFloat( findColumn(columnLabel), x );
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#updateInt(int, int)
   */
  public void updateInt(int columnIndex, int x) throws SQLException {
    // Staged as type 10 and written with writeInt.
    setUpdateValue( columnIndex, new Integer( x ), 10 );
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#updateInt(java.lang.String, int)
   */
  public void updateInt(String columnLabel, int x) throws SQLException {
    updateInt( findColumn(columnLabel), x );
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#updateLong(int, long)
   */
  public void updateLong(int columnIndex, long x) throws SQLException {
    setUpdateValue( columnIndex, new Long( x ), 13 );
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#updateLong(java.lang.String, long)
   */
  public void updateLong(String columnLabel, long x) throws SQLException {
    updateLong( findColumn(columnLabel), x );
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#updateNull(int)
   */
  public void updateNull(int columnIndex) throws SQLException {
    // Type 23 is recorded, but sendUpdates writes -1 for any null value, so the code 23 itself is
    // never sent.
    setUpdateValue( columnIndex, null, 23 );
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#updateNull(java.lang.String)
   */
  public void updateNull(String columnLabel) throws SQLException {
    updateNull( findColumn(columnLabel) );
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#updateObject(int, java.lang.Object)
   */
  public void updateObject(int columnIndex, Object x) throws SQLException {
    // A scaleOrLength of 0 means that a BigDecimal is not rescaled.
    updateObject( columnIndex, x, 0 );
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#updateObject(int, java.lang.Object, int)
   */
  public void updateObject(int columnIndex, Object x, int scaleOrLength)
      throws SQLException {
    // Tests run in order. The java.sql Time, Timestamp and Date classes are checked before their
    // superclass java.util.Date, which is staged as type 20 like a Timestamp. A char[] becomes a
    // String (17). A value LobUtil.getType reports as 24 is staged as 24, any other Clob as 25,
    // and every unmatched class throws S1009.
    if( x== null )
      setUpdateValue( columnIndex, x, 23 );
    else if( x instanceof String )
      setUpdateValue( columnIndex, x, 17 );
    else if( x instanceof Integer )
      setUpdateValue( columnIndex, x, 10 );
    else if( x instanceof Byte )
      setUpdateValue( columnIndex, x, 11 );
    else if( x instanceof Short )
      setUpdateValue( columnIndex, x, 12 );
    else if( x instanceof Long )
      setUpdateValue( columnIndex, x, 13 );
    else if( x instanceof Float )
      setUpdateValue( columnIndex, x, 14 );
    else if( x instanceof Double )
      setUpdateValue( columnIndex, x, 15 );
    else if( x instanceof Boolean )
      setUpdateValue( columnIndex, x, 22 );
    else if( x instanceof BigDecimal ){
      // setScale without a rounding mode throws ArithmeticException when digits would be lost:
      // 1.25 with scale 1 throws, while 1.2 with scale 3 gives 1.200. Only a positive scale is
      // applied.
      if( scaleOrLength>0 )
        x= ((BigDecimal)x).setScale( scaleOrLength );
      setUpdateValue( columnIndex, x, 16 );
    } else if( x instanceof Time )
      setUpdateValue( columnIndex, x, 19 );
    else if( x instanceof Timestamp )
      setUpdateValue( columnIndex, x, 20 );
    else if( x instanceof Date )
      setUpdateValue( columnIndex, x, 18 );
    else if( x instanceof java.util.Date )
      setUpdateValue( columnIndex, x, 20 );
    else if( x instanceof byte[] )
      setUpdateValue( columnIndex, x, 21 );
    else if( x instanceof char[] )
      setUpdateValue( columnIndex, new String((char[])x), 17 );
    else if( LobUtil.getType( x )== 24 )
      setUpdateValue( columnIndex, x, 24 );
    else if( x instanceof Clob )
      setUpdateValue( columnIndex, x, 25 );
    else
      throw new SQLException("[JJDriver] Object from '"+ x.getClass() +
                             "' not supported.", "S1009");
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#updateObject(java.lang.String, java.lang.Object)
   */
  public void updateObject(String columnLabel, Object x) throws SQLException {
    updateObject( findColumn(columnLabel), x );
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#updateObject(java.lang.String, java.lang.Object, int)
   */

  public void updateObject(String columnLabel, Object x,
                           int scaleOrLength) throws SQLException {
    updateObject( findColumn(columnLabel), x, scaleOrLength );
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#updateRow()
   */
  public void updateRow() throws SQLException {
    // Rejected on the insert row; with nothing staged it returns without a request.
    checkNotOnInsertRow();
    if( updatedColumns== null )
      return;
    synchronized( channel ) {
      channel.sendRequest(resultId, 619, queryTimeout );
      // The request is sent only if a column was marked. The staged values stay in rowValues
      // afterwards, so the getters show the new values.
      if( sendUpdates() ){
        channel.sendWithRetry();
      }
    }
    updatedColumns= null;   // no more updates
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#updateShort(int, short)
   */
  public void updateShort(int columnIndex, short x) throws SQLException {
    setUpdateValue( columnIndex, new Short( x ), 12 );
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#updateShort(java.lang.String, short)
   */
  public void updateShort(String columnLabel, short x) throws SQLException {
    updateShort( findColumn(columnLabel), x );
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#updateString(int, java.lang.String)
   */
  public void updateString(int columnIndex, String x) throws SQLException {
    setUpdateValue( columnIndex, x, 17 );
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#updateString(java.lang.String, java.lang.String)
   */
  public void updateString(String columnLabel, String x)
      throws SQLException {
    updateString( findColumn(columnLabel), x );
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#updateTime(int, java.sql.Time)
   */
  public void updateTime(int columnIndex, Time x) throws SQLException {
    setUpdateValue( columnIndex, x, 19 );
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#updateTime(java.lang.String, java.sql.Time)
   */
  public void updateTime(String columnLabel, Time x) throws SQLException {
    updateTime( findColumn(columnLabel), x );
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#updateTimestamp(int, java.sql.Timestamp)
   */
  public void updateTimestamp(int columnIndex, Timestamp x)
      throws SQLException {
    setUpdateValue( columnIndex, x, 20 );
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#updateTimestamp(java.lang.String, java.sql.Timestamp)
   */
  public void updateTimestamp(String columnLabel, Timestamp x)
      throws SQLException {
    updateTimestamp( findColumn(columnLabel), x );
  }

  /**
   * Non-stream updates carry 0 as their scale or length.
   */
  private void setUpdateValue( int columnIndex, Object x, int type ) throws SQLException {
    setUpdateValueScaled( columnIndex, x, 0, type );
  }

  /**
   * Shared by every update method. It validates the index and rejects non-updatable sets with
   * S1000. On the first update of a row it copies rowValues into savedRowValues before anything is
   * overwritten, so cancelRowUpdates and moveToCurrentRow can restore it.
   */
  private void setUpdateValueScaled( int columnIndex, Object x, int scaleOrLength, int type ) throws SQLException {
    checkColumnIndex( columnIndex );
    if( concurrency!= CONCUR_UPDATABLE )
      throw new SQLException("[JJDriver] Result set is read only.", "S1000");
    // From here on the index is 0-based.
    columnIndex--;
    if( updatedColumns== null ){
      System.arraycopy( rowValues, 0, savedRowValues, 0, columnCount );
      updatedColumns= new boolean[columnCount];
    }
    rowValues[columnIndex]= x;
    updateTypes[columnIndex]= (byte)type;
    updateScales[columnIndex]= scaleOrLength;
    updatedColumns[columnIndex]= true;
  }
  
  /* (non-Javadoc)
   * @see java.sql.ResultSet#wasNull()
   */
  public boolean wasNull() throws SQLException {
    return lastWasNull;
  }

  // writes every column: -1 for a null value, -2 for a column that was not updated
  private boolean sendUpdates() throws SQLException{
    boolean updated= false;
    for( int i= 0; i<columnCount; i++ ){
      // Every column gets exactly one entry, in column order. updated becomes true as soon as one
      // column is marked.
      if( updatedColumns[i] ){
        updated= true;
        if( rowValues[i] == null )
          channel.writeByte( (byte)-1 );
        else {
          channel.writeByte( updateTypes[i] );
          switch( updateTypes[i] ){
            case 11:
              channel.writeByte( ((Number)rowValues[i]).byteValue() );
            break;
            case 12:
              channel.writeShort( ((Number)rowValues[i]).shortValue() );
            break;
            case 10:
              channel.writeInt( ((Number)rowValues[i]).intValue() );
            break;
            case 13:
              channel.writeLong( ((Number)rowValues[i]).longValue() );
            break;
            case 14:
              channel.writeFloat( ((Number)rowValues[i]).floatValue() );
            break;
            case 15:
              channel.writeDouble( ((Number)rowValues[i]).doubleValue() );
            break;
            case 16:
              channel.writeBigDecimal( (BigDecimal)rowValues[i] );
            break;
            case 17:
              channel.writeString( (String)rowValues[i] );
            break;
            case 22:
              channel.writeBoolean( ((Boolean)rowValues[i]).booleanValue() );
            break;
            case 18:
            case 19:
            case 20:
              channel.writeLong( ((java.util.Date)rowValues[i]).getTime() );
            break;
            case 21:
              channel.writeBytes( (byte[])rowValues[i] );
            break;
            case 24: {
              // Blob and Clob contents are read completely into memory, with the length cast to
              // int, and sent as bytes or as a string.
              Blob blob= (Blob)rowValues[i];
              channel.writeBytes( blob.getBytes(1, (int)blob.length()) );
            }
            break;
            case 25: {
              Clob clob= (Clob)rowValues[i];
              channel.writeString( clob.getSubString(1, (int)clob.length()) );
            }
            break;
            case 26:
            case 27:
              // Both byte-stream codes use the same writer, and updateScales[i] supplies the
              // length given to the update method.
              channel.writeBinaryStream( (InputStream)rowValues[i], updateScales[i] );
            break;
            case 30:
              channel.writeCharStream( (Reader)rowValues[i], updateScales[i] );
            break;
              
          }
        }
      } else {
        channel.writeByte( (byte)-2 );
      }
    }
    return updated;
  }

  /**
   * Both wrapper methods throw IM001 instead of answering, so isWrapperFor never returns false.
   */
  public <T> T unwrap(Class<T> iface) throws SQLException {
    throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
  }

  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
  }

  public URL getURL(int columnIndex) throws SQLException {
    throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
  }

  public URL getURL(String columnLabel) throws SQLException {
    throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
  }

  public void updateRef(int columnIndex, Ref x) throws SQLException {
    throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
  }

  public void updateRef(String columnLabel, Ref x) throws SQLException {
    throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
  }

  public void updateBlob(int columnIndex, Blob x) throws SQLException {
    // Routed through updateObject, so the Blob is staged as type 24 only if LobUtil.getType
    // reports 24. Otherwise S1009 is thrown, unless the object is also a Clob.
    updateObject( columnIndex, x );
  }

  public void updateBlob(String columnLabel, Blob x) throws SQLException {
    updateObject( columnLabel, x );
  }

  public void updateClob(int columnIndex, Clob x) throws SQLException {
    // Routed through updateObject, which stages the Clob as type 25 unless LobUtil.getType reports
    // 24 for it.
    updateObject( columnIndex, x );
  }

  public void updateClob(String columnLabel, Clob x) throws SQLException {
    updateObject( columnLabel, x );
  }

  public void updateArray(int columnIndex, Array x) throws SQLException {
    throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
  }

  public void updateArray(String columnLabel, Array x) throws SQLException {
    throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
  }

  public RowId getRowId(int columnIndex) throws SQLException {
    throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
  }

  public RowId getRowId(String columnLabel) throws SQLException {
    throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
  }

  public void updateRowId(int columnIndex, RowId x) throws SQLException {
    throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
  }

  public void updateRowId(String columnLabel, RowId x) throws SQLException {
    throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
  }

  /**
   * Throws IM001 instead of returning a holdability constant.
   */
  public int getHoldability() throws SQLException {
    throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
  }

  public boolean isClosed() throws SQLException {
    // Reports only the local flag set by close(); the server is not asked.
    return closed;
  }

  public void updateNString(int columnIndex, String x) throws SQLException {
    // Staged exactly like updateString, as type 17.
    updateString( columnIndex, x );
  }

  public void updateNString(String columnLabel, String x) throws SQLException {
    updateString( columnLabel, x );
  }

  public void updateNClob(int columnIndex, NClob x) throws SQLException {
    throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
  }

  public void updateNClob(String columnLabel, NClob x) throws SQLException {
    throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
  }

  public NClob getNClob(int columnIndex) throws SQLException {
    throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
  }

  public NClob getNClob(String columnLabel) throws SQLException {
    throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
  }

  public SQLXML getSQLXML(int columnIndex) throws SQLException {
    throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
  }

  public SQLXML getSQLXML(String columnLabel) throws SQLException {
    throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
  }

  public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException {
    throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
  }

  public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException {
    throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
  }

  public String getNString(int columnIndex) throws SQLException {
    // Applies the same conversions as getString.
    return getString( columnIndex );
  }

  public String getNString(String columnLabel) throws SQLException {
    return getString( columnLabel );
  }

  public Reader getNCharacterStream(int columnIndex) throws SQLException {
    // Same reader as getCharacterStream, built from getString.
    return getCharacterStream( columnIndex );
  }

  public Reader getNCharacterStream(String columnLabel) throws SQLException {
    return getCharacterStream( columnLabel );
  }

  public void updateNCharacterStream(int columnIndex, Reader reader, long length) throws SQLException {
    // Stream updates with a long length are not supported; only the int-length forms stage a
    // stream.
    throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
  }

  public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
    throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
  }

  public void updateAsciiStream(int columnIndex, InputStream inputStream, long length) throws SQLException {
    throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
  }

  public void updateBinaryStream(int columnIndex, InputStream inputStream, long length) throws SQLException {
    throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
  }

  public void updateCharacterStream(int columnIndex, Reader reader, long length) throws SQLException {
    throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
  }

  public void updateAsciiStream(String columnLabel, InputStream inputStream, long length) throws SQLException {
    throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
  }

  public void updateBinaryStream(String columnLabel, InputStream inputStream, long length) throws SQLException {
    throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
  }

  public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
    throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
  }

  public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException {
    throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
  }

  public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException {
    throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
  }

  public void updateClob(int columnIndex, Reader reader, long length) throws SQLException {
    throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
  }

  public void updateClob(String columnLabel, Reader reader, long length) throws SQLException {
    throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
  }

  public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException {
    throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
  }

  public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException {
    throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
  }

  public void updateNCharacterStream(int columnIndex, Reader reader) throws SQLException {
    throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
  }

  public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException {
    throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
  }

  /**
   * Stream updates without a length always throw IM001.
   */
  public void updateAsciiStream(int columnIndex, InputStream inputStream) throws SQLException {
    throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
  }

  public void updateBinaryStream(int columnIndex, InputStream inputStream) throws SQLException {
    throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
  }

  public void updateCharacterStream(int columnIndex, Reader reader) throws SQLException {
    throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
  }

  public void updateAsciiStream(String columnLabel, InputStream inputStream) throws SQLException {
    throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
  }

  public void updateBinaryStream(String columnLabel, InputStream inputStream) throws SQLException {
    throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
  }

  public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException {
    throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
  }

  /**
   * Blob and Clob updates from streams or readers throw IM001; only updateBlob and updateClob with
   * an object stage a value.
   */
  public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException {
    throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
  }

  public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException {
    throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
  }

  public void updateClob(int columnIndex, Reader reader) throws SQLException {
    throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
  }

  public void updateClob(String columnLabel, Reader reader) throws SQLException {
    throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
  }

  public void updateNClob(int columnIndex, Reader reader) throws SQLException {
    throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
  }

  public void updateNClob(String columnLabel, Reader reader) throws SQLException {
    throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
  }

  /**
   * The typed getObject forms always throw IM001, by index and by label alike.
   */
  public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
    throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
  }

  public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
    throw new SQLException("[JJDriver] Driver does not support this function.", "IM001");
  }
} // eof: class JJResultSet
