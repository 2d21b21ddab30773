/*
 * A java.util.TimerTask that, each time it fires, wakes one thread waiting on a shared monitor,
 * and that derives a staggered start date and the next tick on a fixed period.
 */
package com.quasavio.kanaha.dataacquisitionengine;

import java.util.Date;

class TimerTask extends java.util.TimerTask {
    public static final String IBM_COPYRIGHT = 
        "Licensed Materials - Property of Acme\n5724-F75\n" +
        "(C) Copyright Acme Ltd.  2003\nAll Rights Reserved\n" +
        "US Government Users Restricted Rights -Use, duplication " +
        "or \ndisclosure restricted by GSA ADP Schedule Contract " +
        "with Acme Ltd.";

    private Object sync;
    private long period;
    private Date startDate;

    private static final long TIME_SHIFT = 2345L;
    /**
     * Shared by all instances, so each new task starts 2345 ms after the previous task's start
     * date, spreading their ticks apart.
     */
    private static Date prevStartDate = new Date();

    TimerTask(Object sync, long period, long timeout, int size) {
        this.sync = sync;
        this.period = period;
        this.startDate = 
            new Date(prevStartDate.getTime() + TIME_SHIFT);
        prevStartDate = startDate;
    }

    Date getStartDate() {
        return startDate;
    }

    /**
     * Example: start 0, period 1000 and now 2500 give ticks 2, so the next tick is 3000.
     */
    Date getNextTick() {
        long ticks = (new Date().getTime() - 
                startDate.getTime()) / period;
        return new Date(startDate.getTime() + (ticks + 1L) * period);
    }

    public void run() {
        // signalize thread
        synchronized (sync) {
            sync.notify();
        }
    }
}
