/*
 * Runnable that sets the session's client name to the socket peer's resolved host name, or to a
 * fixed fallback name if anything throws.
 */
package com.inet.jj.srv;

import java.net.Socket;

public class ClientNameResolver implements Runnable {
  private final ClientSession session;
  private final Socket socket;
  ClientNameResolver(Socket socket, ClientSession session) {
    this.session=session;
    this.socket=socket;
  }
  public void run() {
    try {
      session.setClientName(socket.getInetAddress().getHostName());
    } catch (Throwable t) {
      session.setClientName("Unkown Client");
    }   
  }
}
