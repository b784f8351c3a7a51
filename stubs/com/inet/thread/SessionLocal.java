package com.inet.thread;

/**
 * Stand-in for the SessionLocal class of an outside threading library that no registry serves.
 * It holds only the member this project calls: the session the current thread works for is kept
 * in a ThreadLocal, and allRemoveThreadFromSession makes the current thread leave it.
 */
public class SessionLocal {

    private static final ThreadLocal SESSION = new ThreadLocal();

    /**
     * The current thread leaves the session it was assigned to, so a pooled worker thread carries
     * no session over to its next task.
     */
    public static void allRemoveThreadFromSession() {
        SESSION.remove();
    }
}
