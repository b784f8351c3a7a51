/*
 * Thread pool with a FIFO task list guarded by the pool's monitor. execute queues a task, starts a
 * new daemon Worker when fewer threads wait than tasks are queued and the cap allows, then wakes
 * one waiter. Each Worker loops on takeTask. A null result, from an idle timeout or a cancel, ends
 * the worker and decrements activeWorkers.
 */
package com.inet.jj.srv;

import java.util.ArrayList;

public class WorkerPool {
  private String poolName;
  private int maxWorkers;
  private int activeWorkers;
  private int nextWorkerId;
  private int waiting = 0;
  private ArrayList tasks = new ArrayList();

  public WorkerPool(final String poolName, final int maxWorkers) {
    this.maxWorkers = maxWorkers;
    this.poolName = poolName;
  }

  public synchronized void clear() {
    tasks.clear();
  }

  synchronized Runnable takeTask() {
    Runnable result = null;
    // waiting counts threads inside takeTask, so execute can skip starting a worker; for example,
    // with 2 waiting and 1 task queued, none is started.
    waiting++;
    try {
      int retry = 0;
      while (tasks.size() == 0 && retry < 100) {
        // takeTask must run on a Worker thread, otherwise this cast throws ClassCastException.
        Worker w = (Worker) Thread.currentThread();
        try {
          if (w.isCancelled())
            throw new InterruptedException();
          // wait releases the monitor so execute can add tasks. retry counts timeouts and wakeups
          // alike, so an idle worker gives up after at most 100 of them.
          wait(1000);
          retry++;
        } catch (InterruptedException e) {
          w.cancel();
          return null;
        } catch (Throwable t) {
        }
      }
      if (tasks.size() > 0)
        result=(Runnable) tasks.remove(0);
    } finally {
      waiting--;
    }
    return result;
  }

  public synchronized void execute(Runnable task) {
    tasks.add(task);
    // A maxWorkers of 0 means no cap on the number of workers.
    if (waiting < tasks.size() && (activeWorkers< maxWorkers || maxWorkers== 0)) {
      Worker worker = new Worker(this, poolName, nextWorkerId++);
      worker.start();
      activeWorkers++;
    }
    notify();
  }

  public static class Worker extends Thread {
    private final WorkerPool pool;
    public Runnable currentTask;
    private boolean cancelled;

    public Worker(WorkerPool pool, String poolName, int idx) {
      super(poolName+"-"+idx);
      this.pool = pool;
      this.cancelled = false;
      try {
        setDaemon(true);
        setPriority(Thread.NORM_PRIORITY);
      } catch (Exception e) {
      }
    }

    public boolean isCancelled() {
      return cancelled;
    }

    /**
     * Setting the flag first lets the worker see the cancel at its next loop check, even if the
     * interrupt itself is consumed elsewhere.
     */
    public void interrupt() {
      cancel();
      super.interrupt();
    }

    public void run() {
      try {
        while (true) {
          currentTask = pool.takeTask();
          if (currentTask == null)
            return;
          currentTask.run();
          currentTask = null;
        }
      } catch (Throwable t) {
        t.printStackTrace();
      } finally {
        // activeWorkers is changed under the pool lock, as in execute.
        synchronized (pool) {
          pool.activeWorkers--;
        }
        currentTask = null;
      }
    }

    public void cancel() {
      cancelled = true;
    }

  }

}
