/*
 * One pooled JDBC connection and its usage state. connect opens it through the driver and runs an
 * optional initSQL. release marks it free and wakes one waiter on the pool's lock. destroy closes
 * it, wakes a waiter and decrements the pool's counter.
 */
package com.inet.jj.srv;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

class PooledConnection {
  Connection connection;
  /**
   * A new entry counts as in use until release is called.
   */
  boolean inUse=true;
  long releaseTime=System.currentTimeMillis();
  ConnectionPool pool;

  PooledConnection(ConnectionPool pool) {
    this.pool=pool;
  }

  void destroy() {
    try {
      connection.close();
    }
    catch (Throwable t) { }
    connection = null;
    inUse = false;
    synchronized (pool.waitLock) {
      pool.waitLock.notify();
    }
    pool.counter--;
  }

  public void release() {
    inUse = false;
    releaseTime = System.currentTimeMillis();
    synchronized (pool.waitLock) {
      pool.waitLock.notify();
    }
  }

  ConnectionHandle connect(Driver driver, String URL, Properties props) throws SQLException {
    Statement stat;
    String initSQL;
    // The driver gets a copy of props, so properties it sets do not change the caller's object.
    connection=driver.connect(URL, (Properties)props.clone());
    if (connection==null) throw new SQLException("[JJServer] Invalid Driver Url: "+URL);
    initSQL=props.getProperty("initSQL");
    if (initSQL !=null && initSQL.length()>0) {
      stat=connection.createStatement();
      stat.executeQuery(initSQL);
      stat.close();
    }
    // The counter rises only after the connect and the initSQL succeed; any failure throws before
    // this line.
    pool.counter++;
    return new ConnectionHandle(connection, this);
  }
}
