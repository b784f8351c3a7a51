/*
 * Daemon thread, started by the constructor, that once a minute closes every client session whose
 * last use is older than the server's inactive timeout. A timeout of 0 skips the sweep but keeps
 * the minute sleep. stop sets the flag and interrupts the sleep.
 */
package com.inet.jj.srv;

import java.util.Enumeration;

class ClientObserver implements Runnable {
  private static final int CHECK_INTERVAL_MS = 60*1000;
  private JJServer server;
  private boolean stopped;
  private Thread thread;
  ClientObserver(JJServer server) {
    this.server=server;
    thread=new Thread(this, "Konnekter client observer");
    thread.setPriority(Thread.MIN_PRIORITY);
    thread.setDaemon(true);
    thread.start();
  }
  public void run() {
    ClientSession session;
    long time;
    int configuredTimout;
    while (!stopped) {
      try {
        time = System.currentTimeMillis();
        // The timeout is configured in seconds; for example 300 becomes 300000 ms.
        configuredTimout=server.getInactiveTimeout()*1000;
        if (configuredTimout!=0) {
          for (Enumeration e=JJServer.CLIENTS.elements();e.hasMoreElements();) {
            session = (ClientSession)e.nextElement();
            if (time-session.lastUsed > configuredTimout) {
              if (server.isDebugEnabled()){
                server.logDebug(new StringBuffer()
                    .append( "Closing connection to '")
                    .append(session.getClientName())
                    .append( "' after timeout expired. Current inactive timeout " )
                    .append(configuredTimout/1000)
                    .append( " sec." )
                    .toString());
              }
              session.close("Timeout");
            }
            // Pauses 10 ms after each session checked, so a sweep over n sessions takes at least
            // n*10 ms.
            Thread.sleep(10);
          }
        }
        Thread.sleep(CHECK_INTERVAL_MS);
      } catch (Exception e) {
        // An interrupt from stop arrives here as an InterruptedException and is logged; the loop
        // then exits because stopped is already true.
        server.logException(e);
      }

    }
  }
  void stop() {
    stopped=true;
    thread.interrupt();
  }

}
