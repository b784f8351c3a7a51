/*
 * ConnectionHandle lends out one physical connection owned by a pool entry and forwards nearly
 * every Connection call to it, after checkOpen confirms that the handle is still open. The
 * delegate and holder fields are its only state, and they are cleared together. This happens in
 * close, in finalize through close, or in isClosed when the physical connection reports closed.
 * After that, every guarded method throws. The holder is then handed back exactly once: release on
 * a normal close, destroy when auto-commit is off or the connection is found closed.
 */
package com.inet.jj.srv;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * Wrapper used to return pooled connections to client and take care
 * of returning to pool.
 */
public class ConnectionHandle implements Connection {
    /**
     * A null delegate marks this handle as closed. Every forwarding method tests this through
     * checkOpen.
     */
    private Connection delegate;
    /**
     * Pool entry that owns the delegate. It is nulled in the same step as delegate, so a handle
     * calls release or destroy on it at most once.
     */
    private PooledConnection holder;
    /**
     * Both values are stored as given. A null delegate would make the handle act as closed from
     * the start.
     */
    ConnectionHandle(Connection delegate, PooledConnection holder) { 
        this.delegate = delegate; this.holder = holder; 
    }
    public void clearWarnings() throws SQLException {
        // Guarded first, so a closed handle fails with the 08S01 SQLException instead of a
        // NullPointerException on the null delegate.
        checkOpen();
        delegate.clearWarnings();
    }
    /**
     * A second close does nothing. If auto-commit is off, the holder is destroyed rather than
     * released, so a connection with open transaction state is never handed out again. The
     * exception is only printed, not thrown.
     */
    public void close() throws SQLException {
        if (delegate != null) {
            // If this call throws, for example because the physical connection is already closed,
            // the exception leaves close before either field is cleared, so the handle keeps its
            // delegate and holder.
            if (!delegate.getAutoCommit()) {
            	// Cleared before the holder is touched, so any call made after this point fails in
            	// checkOpen.
            	delegate=null;
            	holder.destroy();
            	holder=null;
            	new SQLException("Not completed transaction. Rollback occur.").printStackTrace();
            	// Returning here keeps the release path below from running with the holder that
            	// was just set to null.
            	return;
            }
            // A normal close returns the physical connection to the pool instead of closing it.
            delegate = null;
            // Cleared before release, so the handle no longer reaches the connection once it is
            // back in the pool.
            holder.release();
            holder = null;
        }
    }
    public void commit() throws SQLException {
        checkOpen();
        delegate.commit();
    }
    public Statement createStatement() throws SQLException {
        checkOpen();
        // Statements are created directly on the physical connection. This class neither tracks
        // nor closes them when the handle closes.
        return delegate.createStatement();
    }
    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        checkOpen();
        return delegate.createStatement(resultSetType, resultSetConcurrency);
    }
    /**
     * A handle the client never closed still gives its connection back when collected.
     */
    protected void finalize() throws Throwable {
        // An exception thrown from close here, such as one from getAutoCommit, is ignored by the
        // finalizer thread, as the Java language defines.
        close();
    }
    public boolean getAutoCommit() throws SQLException {
        checkOpen();
        return delegate.getAutoCommit();
    }
    public String getCatalog() throws SQLException {
        checkOpen();
        return delegate.getCatalog();
    }
    public DatabaseMetaData getMetaData() throws SQLException {
        checkOpen();
        return delegate.getMetaData();
    }
    public int getTransactionIsolation() throws SQLException {
        checkOpen();
        return delegate.getTransactionIsolation();
    }
    public Map getTypeMap() throws SQLException {
        checkOpen();
        return delegate.getTypeMap();
    }
    public SQLWarning getWarnings() throws SQLException {
        checkOpen();
        return delegate.getWarnings();
    }
    /**
     * If the physical connection reports closed, the handle is closed too and its holder is
     * destroyed; the closed connection is not asked for its auto-commit mode.
     */
    public boolean isClosed() throws SQLException {
        // Unlike checkOpen, this answers true for a closed handle instead of throwing.
        if (delegate==null) return true;
        boolean closed=delegate.isClosed();
        // Example: the server drops the link, delegate.isClosed() returns true, the holder is
        // destroyed, and this call returns true. Later guarded calls throw 08S01, and close does
        // nothing.
        if (closed) {
        	delegate=null;
        	holder.destroy();
        	holder=null;
        }
        return closed;
    }
    public boolean isReadOnly() throws SQLException {
        checkOpen();
        return delegate.isReadOnly();
    }
    public String nativeSQL(String sql) throws SQLException {
        checkOpen();
        return delegate.nativeSQL(sql);
    }
    public CallableStatement prepareCall(String sql) throws SQLException {
        checkOpen();
        return delegate.prepareCall(sql);
    }
    public CallableStatement prepareCall(String sql, int resultSetType,
            int resultSetConcurrency) throws SQLException {
        checkOpen();
        return delegate.prepareCall(sql, resultSetType, resultSetConcurrency);
    }
    public PreparedStatement prepareStatement(String sql) throws SQLException {
        checkOpen();
        return delegate.prepareStatement(sql);
    }
    public PreparedStatement prepareStatement(String sql, int resultSetType,
            int resultSetConcurrency) throws SQLException {
        checkOpen();
        return delegate.prepareStatement(sql, resultSetType, resultSetConcurrency);
    }
    public void rollback() throws SQLException {
        checkOpen();
        delegate.rollback();
    }
    public void setAutoCommit(boolean autoCommit) throws SQLException {
        checkOpen();
        // This setting decides the close path. If it is still false when close runs, the holder is
        // destroyed rather than released, even after a commit.
        delegate.setAutoCommit(autoCommit);
    }
    public void setCatalog(String catalog) throws SQLException {
        checkOpen();
        delegate.setCatalog(catalog);
    }
    public void setReadOnly(boolean readOnly) throws SQLException {
        checkOpen();
        delegate.setReadOnly(readOnly);
    }
    public void setTransactionIsolation(int level) throws SQLException {
        checkOpen();
        delegate.setTransactionIsolation(level);
    }
    public void setTypeMap(Map map) throws SQLException {
        checkOpen();
        delegate.setTypeMap(map);
    }
    /**
     * SQLState class 08 marks a connection exception.
     */
    void checkOpen() throws SQLException {
    	// Package-private, so other classes in this package can run the same open check.
    	if (delegate == null) {
    		throw new SQLException("Connection has already been closed.", "08S01");
		}
	}
	@Override
	public void abort(Executor arg0) throws SQLException {
		// Abort is passed straight through, and the handle keeps both fields. Only a later close
		// or isClosed hands the holder back.
		checkOpen();
		delegate.abort(arg0);
	}
	@Override
	public Blob createBlob() throws SQLException {
		checkOpen();
		return delegate.createBlob();
	}
	@Override
	public Clob createClob() throws SQLException {
		checkOpen();
		return delegate.createClob();
	}
	@Override
	public NClob createNClob() throws SQLException {
		checkOpen();
		return delegate.createNClob();
	}
	@Override
	public SQLXML createSQLXML() throws SQLException {
		checkOpen();
		return delegate.createSQLXML();
	}
	@Override
	public Statement createStatement(int arg0, int arg1, int arg2)
			throws SQLException {
		checkOpen();
		return delegate.createStatement(arg0,arg1,arg2);
	}
	@Override
	public Array createArrayOf(String typeName, Object[] elements)
			throws SQLException {
		checkOpen();
		return delegate.createArrayOf(typeName, elements);
	}
	@Override
	public Struct createStruct(String typeName, Object[] attributes)
			throws SQLException {
		checkOpen();
		return delegate.createStruct(typeName, attributes);
	}
	@Override
	public Properties getClientInfo() throws SQLException {
		checkOpen();
		return delegate.getClientInfo();
	}
	@Override
	public String getClientInfo(String name) throws SQLException {
		checkOpen();
		return delegate.getClientInfo(name);
	}
	@Override
	public int getHoldability() throws SQLException {
		checkOpen();
		return delegate.getHoldability();
	}
	@Override
	public int getNetworkTimeout() throws SQLException {
		checkOpen();
		return delegate.getNetworkTimeout();
	}
	@Override
	public String getSchema() throws SQLException {
		checkOpen();
		return delegate.getSchema();
	}
	@Override
	public boolean isValid(int timeout) throws SQLException {
		// Unlike the other methods, this one answers false after close instead of throwing.
		if (delegate==null) return false;
		// Per JDBC, the timeout is in seconds, and 0 means no limit.
		return delegate.isValid(timeout);
	}
	@Override
	public boolean isWrapperFor(Class<?> arg0) throws SQLException {
		checkOpen();
		return delegate.isWrapperFor(arg0);
	}
	@Override
	public CallableStatement prepareCall(String arg0, int arg1, int arg2,
			int arg3) throws SQLException {
		checkOpen();
		return delegate.prepareCall(arg0, arg1, arg2, arg3);
	}
	@Override
	public PreparedStatement prepareStatement(String arg0, int arg1)
			throws SQLException {
		checkOpen();
		return delegate.prepareStatement(arg0, arg1);
	}
	@Override
	public PreparedStatement prepareStatement(String arg0, int arg1, int arg2,
			int arg3) throws SQLException {
		checkOpen();
		return delegate.prepareStatement(arg0, arg1, arg2, arg3);
	}
	@Override
	public PreparedStatement prepareStatement(String arg0, int[] arg1)
			throws SQLException {
		checkOpen();
		return delegate.prepareStatement(arg0, arg1);
	}
	@Override
	public PreparedStatement prepareStatement(String arg0, String[] arg1)
			throws SQLException {
		checkOpen();
		return delegate.prepareStatement(arg0, arg1);
	}
	@Override
	public void releaseSavepoint(Savepoint arg0) throws SQLException {
		checkOpen();
		delegate.releaseSavepoint(arg0);
	}
	@Override
	public void rollback(Savepoint arg0) throws SQLException {
		checkOpen();
		delegate.rollback(arg0);
	}
	@Override
	public void setClientInfo(Properties arg0)
			throws SQLClientInfoException {
		// setClientInfo may throw only SQLClientInfoException, so a closed-handle error is
		// rewrapped. The message is kept and the failed-properties map is null.
		try {
			checkOpen();
		} catch (SQLException e) {
			throw new SQLClientInfoException(e.getMessage(), null);
		}
		// Once the check passes, any SQLClientInfoException from the delegate reaches the caller
		// unchanged.
		delegate.setClientInfo(arg0);
	}
	@Override
	public void setClientInfo(String arg0, String arg1)
			throws SQLClientInfoException {
		try {
			checkOpen();
		} catch (SQLException e) {
			throw new SQLClientInfoException(e.getMessage(), null);
		}
		delegate.setClientInfo(arg0,arg1);
	}
	@Override
	public void setHoldability(int arg0) throws SQLException {
		checkOpen();
		delegate.setHoldability(arg0);
	}
	@Override
	public void setNetworkTimeout(Executor executor, int arg1)
			throws SQLException {
		// Per JDBC, this timeout is in milliseconds.
		checkOpen();
		delegate.setNetworkTimeout(executor, arg1);
	}
	@Override
	public Savepoint setSavepoint() throws SQLException {
		checkOpen();
		return delegate.setSavepoint();
	}
	@Override
	public Savepoint setSavepoint(String arg0) throws SQLException {
		checkOpen();
		return delegate.setSavepoint(arg0);
	}

	@Override
	public void setSchema(String arg0) throws SQLException {
		checkOpen();
		delegate.setSchema(arg0);
	}
	@Override
	public <T> T unwrap(Class<T> arg0) throws SQLException {
		checkOpen();
		// Both isWrapperFor and unwrap are answered by the physical connection. An unwrapped
		// object is not covered by this handle's checkOpen or close.
		return delegate.unwrap(arg0);
	}
}
