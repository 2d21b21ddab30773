/*
 * Counts outstanding pollers so that a thread can wait, up to a deadline, until the count returns
 * to zero. Every method synchronizes on the instance, and both reset and the last up wake all
 * waiters.
 */
package com.quasavio.kanaha.dataacquisitionengine;

/**
 * This is not a real semaphore, just something to use for thread
 * synchronization while polling
 * 
 */
class Semaphore {

    public static final String IBM_COPYRIGHT = "Licensed Materials - Property of Example Corp.\n5724-F75\n(C) Copyright Example Corp.  2003\nAll Rights Reserved\nUS Government Users Restricted Rights -Use, duplication or \ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    int size = 0;

    public Semaphore() {
    }

    public synchronized void reset() {
        size = 0;
        notifyAll();
    }

    public synchronized void up() {
        // Reaching zero, even from a count already at zero, wakes the waitUp callers, so size
        // never goes below zero.
        if (size <= 1) {
            size = 0;
            notifyAll();
        } else
            size--;
    }

    public synchronized void down() {
        size++;
    }

    public synchronized void waitUp(long timeout) throws InterruptedException {
        long time = System.currentTimeMillis() + timeout;
        while (size > 0
                && time > System.currentTimeMillis())
            wait(timeout);
    }

    public synchronized boolean isUp() {
        return size == 0;
    }
}
