/*
 * Read-only java.sql.Blob over an in-memory byte array. Reads hand out the array itself or copies
 * of slices, and the position methods scan it byte by byte. Every write method throws
 * SQLException.
 */
package com.inet.jj.srv;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

class ByteArrayBlob implements Blob {
  private byte[] data;
  private int length;
  
  ByteArrayBlob(byte[] data) throws SQLException {
    // A null input becomes an empty array, so length and reads still work; a non-null array is
    // kept as given, not copied.
    this.data=data==null? new byte[0] : data;
    length=this.data.length;
  }
  public InputStream getBinaryStream() throws SQLException {
    return new ByteArrayInputStream(data);
  }
  public byte[] getBytes(long position, int length) throws SQLException {
    // JDBC positions are 1-based, so the position is turned into a 0-based offset here.
    position--;
    // A request for the whole blob returns the internal array itself, so a caller writing into it
    // changes this blob.
    if (position==0&&length==this.length) return data;
    byte[] data=new byte[length];
    System.arraycopy(this.data, (int)position, data, 0, length);
    return data;
  }
  public long length() throws SQLException {
    return length;
  }
  public long position(Blob blob, long seek) throws SQLException {
    // Reads the whole pattern blob into bytes and hands it to the byte-array search.
    return position(blob.getBytes(1, (int)blob.length()), seek);
  }

  /**
   * Simple search that returns the 1-based position, or -1 when no match is found before the end.
   * Example: data {1,2,1,3}, matching {1,3}, seek 1 returns 3.
   */
  public long position(byte[] matching, long seek) throws SQLException {
    int index=0;
    int matchingLength=matching.length;
    seek--;
    for(;;) {
      if (seek>=length) return -1;
      if (matching[index]==data[(int)seek]) {
        index++;
        seek++;
        if (index>=matchingLength) {
          // At this point seek is one past the last matched byte, so seek-index is the 0-based
          // start of the match and +1 makes it 1-based.
          return seek-index+1;
        }
      } else {
        // restart one byte after the start of the failed partial match
        seek=seek-index+1;
        index=0;
      }
    }
  }
  public InputStream getBinaryStream(long position, long length) throws SQLException {
    // ByteArrayInputStream limits the stream to the bytes left after the offset, so a length past
    // the end gives a shorter stream.
    return new ByteArrayInputStream(data, (int)(position-1), (int)length);
  }
  public int setBytes(long position, byte[] bytes) throws SQLException {
    throw new SQLException("Blob is read only.");
  }
  public int setBytes(long position, byte[] bytes, int offset, int len) throws SQLException {
    throw new SQLException("Blob is read only.");
  }
  public OutputStream setBinaryStream(long position) throws SQLException {
    throw new SQLException("Blob is read only.");
  }
  public void truncate(long len) throws SQLException {
    throw new SQLException("Blob is read only.");
  }
  public void free() throws SQLException {
  }
}
