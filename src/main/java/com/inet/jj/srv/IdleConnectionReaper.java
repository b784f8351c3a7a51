package com.inet.jj.srv;

import java.util.Vector;

/**
 * Starts its own daemon, minimum-priority thread on construction. Scans all pools until
 * idleTimeout becomes 0.
 */
class IdleConnectionReaper implements Runnable {
    private ConnectionPool pool;

    /**
     * @param pool to reap connections from
     */
    IdleConnectionReaper(ConnectionPool pool) {
        // run the thread
        super();
        this.pool = pool;
        Thread thread = new Thread(this, "Konnekter pool manager");
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.setDaemon(true);
        thread.start();
    }

    public void run() {
        while (pool.idleTimeout > 0) {
            // go through all the available pools looking for idles
            for (int p = 0; p < pool.pools.size(); p++) {
                Vector connections = (Vector)pool.pools.elementAt(p);
                for (int i = 0; i < connections.size(); ++i) {
                    PooledConnection c = (PooledConnection)connections.elementAt(i);
                    // This unlocked test only filters. The real decision is repeated under the
                    // pool lock, which findFreeConnection also holds while claiming a connection.
                    if( !c.inUse
                        && pool.idleTimeout > 0
                        && c.releaseTime + pool.idleTimeout < System.currentTimeMillis()) {
                        // Can be closed safely, i.e. not in use.
                        boolean removeIt = false;
                        synchronized(pool) {
                            // We need to recheck in the sync block since it may have
                            // changed while we await pool access.
                            if (!c.inUse
                                && pool.idleTimeout > 0 // check again as it might be 0 in the meantime!
                                && c.releaseTime + pool.idleTimeout
                                < System.currentTimeMillis()) {
                                // false if the entry was already removed elsewhere; only then is
                                // destroy skipped.
                                removeIt = connections.removeElement(c);
                            }
                        }
                        if (removeIt) {
                            c.destroy();  // close connections without pool lock
                            i--; // the next connection moved into slot i
                        }
                    }
                }
            }
            // Now we go to sleep. Use 1/10 of timeout time for all
            // pools to compute our sleep time.
            try {
                // Sleeps for a tenth of the timeout: 600000 ms gives 60000 ms between scans.
                Thread.sleep(pool.idleTimeout / 10);
            } catch(Exception e) {
                // ignore
            }
        }
    }
}
