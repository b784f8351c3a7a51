/*
 * Server-side state for one client: its JDBC connection, the statements and result sets it opened,
 * counters and timestamps. close tears all of this down once. The client name is filled in later
 * by setClientName, and waitForClientName blocks callers until that happens or 20 seconds pass.
 */
package com.inet.jj.srv;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Hashtable;

class ClientSession {
  /**
   * close closes each Statement or ResultSet value found here.
   */
  final CustomHashtable statements = new  CustomHashtable();
  private JJServer server;
  Connection connection;
  int xorKey;
  boolean overHttp;
  String currentCommand;
  private String clientName;
  private boolean clientPending = true;
  String label;
  int statementCount;
  int resultSetCount;
  int callableStatementCount;
  int preparedStatementCount;
  int javaCommandCount;
  long createdTime;
  Hashtable openedCommands;
  /**
   * The client observer compares this against the inactive timeout.
   */
  long lastUsed;
  private boolean closing;
  int sessionId;
  ClientSession(JJServer server) throws IOException{
    this.server = server;
    lastUsed = createdTime = System.currentTimeMillis();
  }
  /* Also invoked from the client observer on timeout. */
  void close(String cause) {
    // Checking and setting closing under the lock lets only the first caller run the teardown,
    // even when the observer and a request thread close at the same time.
    synchronized(this) {
      if (closing) return;
      closing = true;
    }
    JJServer.CLIENTS.remove(sessionId);
    if (server.isDebugEnabled()) {
      server.logDebug(new StringBuffer()
          .append("Connection to ")
          .append(getClientName())
          .append(" closed. Session ID ")
          .append(sessionId)
          .toString()
      );
    }
    try {
      for (Enumeration e=statements.elements(); e.hasMoreElements(); ) {
        Object o=e.nextElement();
        if (o instanceof Statement) {
          // Errors on single objects are swallowed so one failure does not stop the rest, or the
          // connection, from being closed.
          try {((Statement)o).close();} catch (Exception ex) {}
        }
        if (o instanceof ResultSet) {
          try {((ResultSet)o).close();} catch (Exception ex) {}
        }
      }
    } catch (Exception ex) { }
    try { connection.close(); } catch (Exception ex) {}
    statements.clear();
    // Passes false to the server's active-session count; the closing flag keeps this to once per
    // session.
    JJServer.adjustActiveCount(false);
    if (server.isWarningEnabled()) {
      server.logWarning(new StringBuffer()
          .append("Session ")
          .append(sessionId)
          .append(" to ")
          .append(getClientName())
          .append(" closed. Last use: ")
          .append(new Timestamp(lastUsed))
          .append(" cause: ")
          .append(cause)
          .toString());
    }
  }
  String waitForClientName(){
    // Unlocked fast path; clientPending is checked again under the lock because setClientName may
    // have run in between.
    if (clientPending) {
      synchronized(this) {
        if (clientPending) {
          try {
            // Waits at most 20 s and returns early on notifyAll from setClientName; if the name is
            // still pending afterwards, a placeholder is returned.
            wait(20000);
          } catch (InterruptedException e) {}
        }
        if (clientPending) {
          return "Unknown Client";
        }
      }
    }
    return clientName;
  }
  String getClientName() {
    return clientName;
  }
  void setClientName(String clientName) {
    // The fields are set before notifyAll, so a woken waiter sees clientPending false and returns
    // the new name.
    this.clientName=clientName;
    this.clientPending=false;
    synchronized(this) {
      notifyAll();
    }
    if (server.isWarningEnabled()) {
      server.logWarning(new StringBuffer()
          .append("Session ")
          .append(sessionId)
          .append(" client is: ")
          .append(clientName)
          .toString());
    }

  }

}
