package com.inet.jj.srv;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

/**
 * Holds one Vector of PooledConnection per pool key. poolKeys and pools are parallel vectors, so
 * index i in one always belongs to index i in the other; every add and remove must change both.
 */
class ConnectionPool {

    // the pools
    private Vector poolKeys = new Vector();
    Vector pools = new Vector();

    // the (pooled) drivers
    private Hashtable driversByName = new Hashtable();

    // the idle reaper background thread
    private IdleConnectionReaper reaper;
    /**
     * In ms; 600000 ms is 10 min. This also drives the reaper: at 0 its loop ends, and
     * setIdleTimeout starts a new one when the value goes from 0 to nonzero.
     */
    long idleTimeout = 600000;  // idle timeout, ms (default: 10 min)

    // the connection limit
    private int maxConnections = 0;  // no limit by default
    /**
     * 0 means connect waits without limit for a slot once maxConnections is reached.
     */
    private long loginTimeout = 10000;  // maximum wait time for a connection, ms
    /**
     * connect waits on this monitor for a slot to free up; the wait also ends when loginTimeout
     * runs out.
     */
    final Object waitLock = new Object();

    int counter;

    private Method isValidMethod;

    /**
     * Creating a pool starts its reaper thread. If Connection has no isValid(int), isValidMethod
     * stays null; invoking it then throws, which leads findFreeConnection to its isClosed
     * fallback.
     */
    ConnectionPool() {
        reaper = new IdleConnectionReaper(this);
        try {
            isValidMethod = Connection.class.getMethod("isValid", new Class[]{int.class});
        } catch (Throwable t) {
            //ignore
        }
    }

    /**
     * Removes the key and its vector together so both vectors stay aligned, then destroys every
     * connection of that pool, in use or not. An unknown key does nothing.
     */
    void removePool(String key) {
        synchronized(this) {
            for(int i = 0; i < poolKeys.size(); i++) {
                if(poolKeys.elementAt(i).equals(key)) {
                    Vector connections = (Vector)pools.elementAt(i);
                    poolKeys.remove(i);
                    pools.remove(i);
                    for(int j = 0; j < connections.size(); j++) {
                        ((PooledConnection)connections.elementAt(j)).destroy();
                    }
                    return;
                }
            }
        }
    }

    /**
     * Resolves the driver, finds or creates the pool for poolKey, then returns a free connection
     * or a new one. Driver load failures become SQL state 08001, and a full pool after waiting
     * becomes 08002. With no driverName, the detected class name is written into conProps under
     * "driver", so the caller's Properties object changes.
     */
    Connection connect(String driverName, String url, Properties conProps, String poolKey, ClassLoader classLoader) throws SQLException {
        Vector conPool = null;
        Driver d = null;
        try {
            if ( driverName == null ) {
                if ( classLoader != null ) {
                    // detect the driver with the classLoader for java >= 1.6
                    Class serviceLoader = Class.forName("java.util.ServiceLoader");
                    // Called through reflection. Where ServiceLoader is absent, Class.forName
                    // throws and the call ends in the 08001 SQLException below, without trying
                    // DriverManager.
                    Object load = serviceLoader.getMethod("load", new Class[]{Class.class, ClassLoader.class}).invoke(null, new Object[]{Driver.class, classLoader});
                    Iterator it = (Iterator)serviceLoader.getMethod("iterator", new Class[]{}).invoke(load, new Object[]{});
                    while (it.hasNext()) {
                        // A provider that fails to load, or fails while checking the URL, is
                        // skipped.
                        try {
                            Driver next = (Driver)it.next();
                            if (next.acceptsURL(url)) {
                                d = next;
                                break;
                            }
                        } catch (Throwable t) {
                            //ignore, try next
                        }
                    }
                }
                if(d == null) {
                    // Throws SQLException when no registered driver accepts the URL; it is
                    // rethrown as 08001.
                    d = DriverManager.getDriver(url);
                }
                driverName = d.getClass().getName();
                driversByName.put(driverName, d);
                conProps.put("driver",driverName);
            } else {
                synchronized(this) {
                    // One Driver instance per class name is created and reused; the lock keeps two
                    // threads from creating two instances.
                    d = (Driver)driversByName.get(driverName);
                    if(d == null) {
                        d = (Driver)Class.forName(driverName).newInstance();
                        driversByName.put(driverName, d);
                    }
                }
            }
        }
        catch (Exception e) {
            throw new SQLException("[JJServer] Can't load driver: " + driverName
                                  + " for this URL: "+url+" - "+e, "08001");
        }

        // Lookup and registration happen under one lock, so concurrent first calls for the same
        // key share one vector.
        synchronized(this) {
            for(int i=0;i<poolKeys.size();i++) {
                // Try to use an existing pool for this key
                if(poolKeys.elementAt(i).equals(poolKey)) {
                    conPool = (Vector)pools.elementAt(i);
                    break;
                }
            }
            if(conPool == null) {
                // Create a new pool and register it with the key
                conPool = new Vector();
                poolKeys.addElement(poolKey);
                pools.addElement(conPool);
            }
        }

        // Try to return an existing connection
        Connection jc = findFreeConnection(conPool); // if null is returned a new one will be created.
        if( jc != null ) {
            return jc;
        }

        // No free usable connection, make a new one.
        PooledConnection c = new PooledConnection(this);

        // The limit check and the add share the wait lock, so concurrent connects cannot pass the
        // limit together.
        synchronized(waitLock) {
            // The limit applies per pool key and counts all entries of the vector, idle and in use.
            if (maxConnections != 0) {
                int size;
                boolean wait;
                synchronized(conPool) {
                    size = conPool.size();
                }
                wait = maxConnections <= size;
                if (wait) {
                    long startTime = System.currentTimeMillis();
                    long elapse = 0;
                    synchronized(waitLock) {
                        // The loop ends on timeout, when the limit is set to 0, or when the pool
                        // shrinks below the limit. Every wake-up, including an interrupt, first
                        // retries a free connection.
                        while((elapse < loginTimeout || loginTimeout == 0) && maxConnections != 0 && maxConnections <= conPool.size()) {
                            try {
                                // Waits only for the remaining time: with loginTimeout 10000 and
                                // elapse 3000, it waits 7000 ms. wait(0) waits until notified and is
                                // used only for loginTimeout 0.
                                waitLock.wait(loginTimeout == 0 ? 0 : loginTimeout - elapse);
                            } catch (InterruptedException e) {
                            }
                            jc = findFreeConnection(conPool); // if null is returned a new one will be created.
                            if( jc != null ) {
                                return jc;
                            }
                            elapse = System.currentTimeMillis()-startTime;
                        }
                    }
                }
                // Message shows whole seconds: 10000 ms prints "10 s".
                if (maxConnections != 0 && maxConnections <= conPool.size()) {
                    throw new SQLException("[JJServer] All connections(" + maxConnections + ") in use. Login timeout " + (loginTimeout / 1000) + " s." , "08002");
                }
            }
            // Added before connecting so it counts against the limit during the connect; removed
            // again on failure so it does not keep a slot.
            conPool.addElement(c);
        }

        try {
           return c.connect(d, url, conProps);
        }
        // If we bombed, remove the bad connection from the pool
        catch(SQLException e) {
            conPool.removeElement(c);
            throw e;
        }
    }

    /**
     * Counts the idle pooled connections.
     */
    int countIdle() {
        // Counts idle connections across all pools, without taking any lock.
        int count = 0;
        for(int i = 0; i < pools.size(); i++) {
            Vector pool = (Vector)pools.elementAt(i);
            for(int j = 0; j < pool.size(); j++) {
                PooledConnection c = (PooledConnection)pool.elementAt(j);
                if(!c.inUse)
                    count++;
            }
        }
        return count;
    }

    /**
     * @return loginTimeout in seconds
     */
    int getLoginTimeout() {
        // Integer division truncates: 1500 ms gives 1.
        return (int) (loginTimeout / 1000);
    }

    /**
     * @return maxConnections
     */
    int getMaxConnections() {
        return maxConnections;
    }

    /**
     * @return idleTimeout in seconds
     */
    int getIdleTimeout() {
        return (int) (idleTimeout / 1000);
    }

    /**
     * Find a free connection, if there is one
     *
     * @param conPool the collection of PooledConnection objects for this pool
     * @return a free connection, null if none free
     * @throws SQLException if check connection failed
     */
    private Connection findFreeConnection(Vector conPool) throws SQLException {
        // Claims a connection under the pool lock by setting inUse, then checks that it is still
        // alive. A broken connection is destroyed and removed; a live one is returned wrapped in a
        // ConnectionHandle. A null return makes the caller create a new connection.
        Connection conn = null;
        for(int i = 0; i < conPool.size(); i++) {
            PooledConnection c = null;
            synchronized(conPool) {
                // Check if i is still a valid index
                if(i < conPool.size()) {
                    c = (PooledConnection)conPool.elementAt(i);
                } else {
                   return null;
                }
            }
            if(!c.inUse) {
                synchronized(this) {
                    // Checked again under the lock so two threads cannot claim the same
                    // connection.
                    if (c.inUse) {
                        continue;
                    }
                    c.inUse = true;
                    c.releaseTime = System.currentTimeMillis();
                }
                // Check if the connection is still alive
                if (c.connection == null) {
                    // remove a closed pooled connection
                    conPool.removeElement(c);
                    // Steps back after removal so the element that moved into slot i is not
                    // skipped.
                    i--;
                } else {
                    conn = c.connection;
                    // Starts as broken, so a Throwable from both checks leaves the connection
                    // marked broken.
                    boolean broken = true;
                    try {
                        // Uses isValid with a 5 s timeout; when isValidMethod is null or the call
                        // fails, isClosed decides.
                        try {
                            // Java 6 version
                            broken = !((Boolean)isValidMethod.invoke(conn, new Object[]{new Integer(5/*timeout Sekunden*/)})).booleanValue();
                        } catch (Exception e) {
                            // before Java 6
                            broken = conn.isClosed();
                        }
                    }
                    catch (Throwable t) {
                        //treat as broken and close it
                    }
                    if (!broken) {
                        return new ConnectionHandle(conn, c);
                    } else {
                        // A failing destroy is ignored; the entry is removed anyway.
                        try{c.destroy();}catch(Throwable t){}
                        conPool.removeElement(c);
                        i--;
                        conn = null;
                    }
                }
            }
        }
        return null;
    }

    /**
     * @param loginTimeout in seconds
     */
    void setLoginTimeout(int loginTimeout) {
        if (loginTimeout<0) {
            throw new IllegalArgumentException("Negative login timeout value " + loginTimeout);
        }
        // Seconds to ms. 1000L keeps values above 2147483 s from overflowing int.
        this.loginTimeout = loginTimeout * 1000L;
    }

    /**
     * @param maxConnections
     */
    void setMaxConnections(int maxConnections) {
        // 0 means no limit.
        if (maxConnections<0) {
            throw new IllegalArgumentException("Negative maximum connection count value " + maxConnections);
        }
        this.maxConnections = maxConnections;
    }

    synchronized void setIdleTimeout(int idleTimeout) {
        if (idleTimeout<0) {
            throw new IllegalArgumentException("Negative timeout value " + idleTimeout);
        }
        long timeout = this.idleTimeout;
        this.idleTimeout = idleTimeout * 1000L;
        // Only a change from 0 starts a reaper, because at 0 the running reaper leaves its loop.
        if (timeout == 0 && idleTimeout != 0) {
            reaper = new IdleConnectionReaper(this);
        }
    }

}
