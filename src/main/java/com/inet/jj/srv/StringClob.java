/*
 * Serves a fixed string through the Clob API with 1-based positions as JDBC uses them; every
 * setter and truncate throws SQLException, and free does nothing.
 */
package com.inet.jj.srv;

import java.io.InputStream;
import java.io.Reader;
import java.io.StringBufferInputStream;
import java.io.StringReader;
import java.sql.Clob;
import java.sql.SQLException;
import java.io.OutputStream;
import java.io.Writer;

/**
 * Simple inmemory Clob implementation
 */
class StringClob implements Clob {

    private String s;

    StringClob(String s) {
        // Null becomes empty, so every method can use s without a null check.
        this.s = s == null ? "" : s;
    }

    public InputStream getAsciiStream() throws SQLException {
        // StringBufferInputStream keeps only the low eight bits of each char.
        return new StringBufferInputStream(s);
    }

    public Reader getCharacterStream() throws SQLException {
        return new StringReader(s);
    }

    public String getSubString(long pos, int length) throws SQLException {
        // Converts the 1-based pos to 0-based and clips the end: for "hello", pos 2 and length 10
        // give substring(1, 5), which is "ello".
        return s.substring((int)pos-1, Math.min((int)pos-1+length, s.length()));
    }

    public long length() throws SQLException {
        return s.length();
    }

    public long position(String searchstr, long start) throws SQLException {
        // Converts to and from 1-based positions; not found gives -1.
        int index = s.indexOf(searchstr, (int)start-1);
        return index == -1 ? -1 : index+1;
    }

    public long position(Clob searchstr, long start) throws SQLException {
        // Reads the whole search Clob into a string and searches for that.
        return position(searchstr.getSubString(1,(int)searchstr.length()), start);
    }

    public int setString(long pos, String str) throws SQLException {
        throw new SQLException("Clob is read only.");
    }

    public int setString(long pos, String str, int offset, int len) throws SQLException {
        throw new SQLException("Clob is read only.");
    }

    public OutputStream setAsciiStream(long pos) throws SQLException {
        throw new SQLException("Clob is read only.");
    }

    public Writer setCharacterStream(long pos) throws SQLException {
        throw new SQLException("Clob is read only.");
    }

    public void truncate(long len) throws SQLException {
        throw new SQLException("Clob is read only.");
    }

    public void free() throws SQLException {
    }

    public Reader getCharacterStream(long pos, long length) throws SQLException {
        // Goes through getSubString, so pos is 1-based and the end is clipped to the string.
        return new StringReader(getSubString(pos, (int)length));
    }
}
