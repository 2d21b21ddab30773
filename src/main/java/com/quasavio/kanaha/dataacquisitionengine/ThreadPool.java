/*
 * Runs tasks on reusable worker threads: min workers start at construction and the pool grows on
 * demand to at most max. runIt takes an idle worker or starts one, lowers the caller's semaphore
 * and hands over the task under the worker's monitor; the worker runs it, raises the semaphore,
 * puts itself back on the idle list and waits. A janitor thread sweeps dead workers out of the
 * pool every ten seconds, and cancel interrupts and joins the janitor, then every worker.
 */
package com.quasavio.kanaha.dataacquisitionengine;

import com.quasavio.kanaha.util.exception.ErrorCode;

import java.util.Iterator;
import java.util.LinkedList;

import org.apache.log4j.Logger;

class ThreadPool {
    public static final String IBM_COPYRIGHT = 
        "Licensed Materials - Property of Acme\n5724-F75\n" +
        "(C) Copyright Acme Ltd.  2003\nAll Rights Reserved\n" +
        "US Government Users Restricted Rights -Use, duplication " +
        "or \ndisclosure restricted by GSA ADP Schedule Contract " +
        "with Acme Ltd.";

    protected static Logger log = 
        Logger.getLogger(ThreadPool.class.getName());

    private static final long SERVICE_TIME_WAIT = 10000L;
    private static int nextWorkerThreadId = 0;
    private int min = 0;
    private int max = 0;

    /**
     * Static and synchronized, so worker names stay unique across all pools in the process.
     */
    private static synchronized int getNextWorkerThreadId() {
        return nextWorkerThreadId++;
    }
    
    private static class ServiceThread extends Thread {
        private final ThreadPool threadPool;

        public ServiceThread(ThreadPool threadPool) { 
            super("Data Acquisition Engine Service Thread"); 
            this.threadPool = threadPool;
        }

        public void run() {
            try {
                for ( ; ; ) {
                    int deadCount = 0;
                    // Interrupting this sleep is how cancel ends the janitor; the first sweep
                    // comes ten seconds after construction.
                    Thread.sleep(SERVICE_TIME_WAIT);
                    synchronized (threadPool.pool) {
                        for (Iterator i=threadPool.pool.iterator(); 
                                i.hasNext(); ) {
                            WorkerThread thread = (WorkerThread) i.next();
                            if (!thread.isAlive()) {
                                i.remove();
                                deadCount++;
                            }
                        }
                    }
                    log.debug("<thread-pool size='" + 
                            threadPool.pool.size() + "'" +
                            " idle='" + threadPool.idle.size() + "'" +
                            " dead-removed='" + deadCount + "'/>");
                }
            } catch (InterruptedException exc) {
                log.error("Unexpected exception", exc);
            }
        }
    }

    private static class WorkerThread extends Thread {
        Runnable task;
        Semaphore sem;
        private final ThreadPool threadPool;

        public WorkerThread(ThreadPool threadPool) { 
            super("Data acquisition thread " + getNextWorkerThreadId()); 
            this.threadPool = threadPool;
        }

        /**
         * The worker holds its own monitor until wait releases it, including while adding itself
         * to idle, so runIt's synchronized hand-off happens only while the worker waits, or before
         * a new worker first enters run, where the task check picks the task up without needing
         * the notify.
         */
        public synchronized void run() {
            try {
                for ( ; ; ) {
                    if (task != null) {
                        try {
                            task.run();
                        } finally {
                            // Raised in finally so a throwing task still releases its caller; the
                            // throwable then ends this worker's loop, the thread dies, and the
                            // janitor later drops it from the pool.
                            sem.up();             
                        }
                        task = null;
                        synchronized (threadPool.idle) {
                            threadPool.idle.add(this);
                        }
                    }
                    // An interrupt here throws InterruptedException into the outer catch, which is
                    // how cancel stops an idle worker.
                    wait();
                }
            } catch (Throwable exc) {
                log.info(ErrorCode.daeThreadDied.getMessage(), exc);
            }
        }
    }

    private ServiceThread janitor = new ServiceThread(this);
    private LinkedList pool = new LinkedList();
    private LinkedList idle = new LinkedList();

    public ThreadPool(int min, int max) {
        this.min = min;
        this.max = max;

        for (int i = 0; i < min; i++) {
            WorkerThread thread = new WorkerThread(this);
            pool.add(thread);
            idle.add(thread);
            thread.start();
        }

        janitor.start();
    }

    /**
     * If no worker is idle and the pool already holds max threads, the task is dropped with only a
     * warning and sem is left untouched.
     */
    public void runIt(Runnable task, Semaphore sem) {        
        WorkerThread thread = null;

        synchronized (idle) {
            if (idle.size() > 0) {
                thread = (WorkerThread) idle.removeLast();
            }
        }

        if (thread == null) {
            synchronized (pool) {
                if (pool.size() >= max) {
                    log.warn(ErrorCode.daeTooManyTasks.getMessage());
                    return;
                }

                thread = new WorkerThread(this);
                pool.add(thread);
                thread.start();
            }
        }

        synchronized (thread) {
            // Each accepted task pairs this down with the up in the worker's finally block.
            sem.down();
            thread.task = task;
            thread.sem = sem;
            thread.notify();
        }
    }

    int getMax() {
        return max;
    }

    /**
     * Workers are joined one at a time while holding the pool lock; if the calling thread is
     * interrupted during a join, shutdown stops part way and the exception is only logged.
     */
    void cancel() {
        try {
            janitor.interrupt();
            janitor.join();

            synchronized (pool) {
                for (Iterator i=pool.iterator(); i.hasNext(); ) {
                    Thread thread = (Thread)i.next();
                    thread.interrupt();
                    thread.join();
                }
            }
        } catch (InterruptedException exc) {
            log.error("Unexpected exception", exc);
        }
    }
}
