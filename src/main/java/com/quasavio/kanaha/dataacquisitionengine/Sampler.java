package com.quasavio.kanaha.dataacquisitionengine;

import com.quasavio.kanaha.util.exception.ErrorCode;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;

import org.apache.log4j.Logger;

/**
 * Each driver gets a worker thread assigned from the Threadpool, with the
 * Semaphore used to wait until all of them return. Then onSample() method is
 * called in each of the listeners. The failureListener.onFailure() is called on
 * completion as well.
 * 
 */
class Sampler extends Thread {
    public static final String IBM_COPYRIGHT = "Licensed Materials - Property of Example Corp.\n5724-F75\n(C) Copyright Example Corp.  2003\nAll Rights Reserved\nUS Government Users Restricted Rights -Use, duplication or \ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.";
    private static Logger log = Logger.getLogger(Sampler.class);

    private static final int MIN_THREADS = 1;

    private static final int MAX_THREADS = 200;

    private DataAcquisitionEngineImpl dae;

    // set of SampleListeners
    private Set clients = new HashSet();

    // set of FailureListeners
    private static Set failureListeners = new HashSet();

    // timer thread to keep track of polling cycle
    private static Timer timer = new Timer();

    // thread pool to run simultaneous requests
    private static ThreadPool threadPool = new ThreadPool(MIN_THREADS,
            MAX_THREADS);

    // the timer task notifies this object when a sample is due
    private Object timerSync = new Object();

    // to have access to getStartDate()
    private TimerTask timerTask;

    // polling period in milliseconds
    private long pollingPeriod;

    // timeout in milliseconds to wait for drivers
    private long pollingTimeout;

    // counts drivers that are still polling
    private Semaphore sem = new Semaphore();

    private static int nextThreadId = 0;

    private static synchronized int getNextThreadId() {
        return nextThreadId++;
    }

    public Sampler(DataAcquisitionEngineImpl dae, long pollingPeriod,
            long pollingTimeout) {
        super("Data Acquisition Engine Sampler Thread " + getNextThreadId());
        this.dae = dae;
        this.pollingPeriod = pollingPeriod;
        this.pollingTimeout = pollingTimeout;
    }

    /**
     * Returns the polling period
     */
    public long getPollingPeriod() {
        return pollingPeriod;
    }

    /**
     * Sets the polling period
     */
    void setPollingPeriod(long pollingPeriod) {
        this.pollingPeriod = pollingPeriod;
    }

    /**
     * Returns the driver timeout, i.e. how long to wait for drivers to
     * finish polling
     */
    public long getDriverTimeout() {
        return pollingTimeout;
    }

    /**
     * Sets the driver polling timeout
     */
    void setDriverTimeout(long pollingTimeout) {
        this.pollingTimeout = pollingTimeout;
    }

    /**
     * Starts sampling metrics by creating timer task
     */
    void startPolling() {
        // Cancelling first makes sure that repeated starts never leave two tasks notifying the
        // same sampler.
        stopPolling();
        // The task is built with the driver count at this moment; adding drivers later needs
        // another startPolling.
        timerTask = new TimerTask(timerSync, getPollingPeriod(),
                getDriverTimeout(), dae.getDriverAdapters().size());
        timer.scheduleAtFixedRate(timerTask, timerTask.getStartDate(),
                getPollingPeriod());
    }

    /**
     * Stops sampling metrics
     */
    void stopPolling() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    // main sampler loop
    public void run() {
        try {
            while (true) {
                synchronized (timerSync) {
                    // wait has no condition check, so a notify given while sample() is still
                    // running is lost and that cycle is skipped. A spurious wakeup causes an extra
                    // sample.
                    timerSync.wait();
                }
                sample();
            }
        } catch (Throwable exc) {
            log.error("Sampler thread died!", exc);
        }
    }

    // notify listeners that the sample is ready
    private void sample() {
        // take a snapshot of all metrics and their availability
        synchronized (dae) {
            Date timestamp = new Date();
            List signals = dae.getSignals();
            // Drivers are polled first, so the values read below reflect this cycle.
            pollAll();
            double[] samples = new double[signals.size()];
            boolean[] available = new boolean[signals.size()];
            for (int i = 0; i < signals.size(); i++) {
                MetricFilter metric = (MetricFilter) signals.get(i);
                // A null entry in the signal list is treated as unavailable and gets the value 0.
                if (metric != null) {
                    samples[i] = metric.value();
                    available[i] = metric.available();
                    if (log.isDebugEnabled())
                        log.debug("Metric is: " + metric.getXmlString()
                                + " Value: " + samples[i]);
                } else
                    available[i] = false;
            }
            Sample sample = new Sample(dae, timestamp, samples, available);

            // now time for listeners
            Iterator iter = clients.iterator();
            while (iter.hasNext()) {
                SampleListener listener = (SampleListener) iter.next();
                listener.onSample(sample);
            }
        }
    }

    // runs all transports from the pool in parallel
    private void pollAll() {
        try {
            // The counter is reset before the workers are started, so results left over from the
            // last cycle are dropped.
            sem.reset();
            Iterator adapters = dae.getDriverAdapters().iterator();
            while (adapters.hasNext()) {
                DriverAdapter adapter = (DriverAdapter) adapters.next();
                adapter.preparePoll();
                if (!adapter.isCancelled()) {
                    // Drivers that are cancelled, suspended or have no metrics are not started in
                    // this cycle, but they are still visited in the collection loop below.
                    if (!adapter.isSuspended() && adapter.getMetrics().size() > 0)
                        threadPool.runIt(adapter, sem);
                }
            }
            // Waits at most the driver timeout; workers still running after that are handled as
            // timed out.
            sem.waitUp(getDriverTimeout());
            if (!sem.isUp())
                log.debug(sem.size + " drivers had timed out");

            // now collect results from all drivers, treating drivers
            // that are still running as timed out
            adapters = dae.getDriverAdapters().iterator();
            while (adapters.hasNext()) {
                DriverAdapter adapter = (DriverAdapter) adapters.next();

                DriverException failure;
                if (adapter.isRunning()) {
                    // A driver that is still running is replaced, and the cycle reports a
                    // daeDriverTimeout failure for it.
                    adapter.refreshDriver();
                    failure = new DriverException(adapter.getContext(),
                            ErrorCode.daeDriverTimeout);
                } else
                    failure = adapter.getFailure();
                adapter.pollMetrics();

                if (failure != null)
                    log.debug(failure.getLogString());

                // notify on a failure, or on the first success
                if (failure != null || adapter.getSuccessCount() == 1) {
                    onFailure(new Failure(adapter.getContext(), failure));
                }
            }
        } catch (InterruptedException exc) {
            log.error("Unexpected exception", exc);
        }
    }


    /**
     * Adds a sample listener. Sample listeners are notified every
     * time that a new sample set becomes available.
     * 
     * @param listener -- SampleListener to add
     */
    void addSampleListener(SampleListener listener) {
        log.debug("addSampleListener(" + listener.toString() + ")");
        clients.add(listener);
    }

    /**
     * Removes a sample listener.
     * 
     * @param listener -- SampleListener to remove
     */
    void removeSampleListener(SampleListener listener) {
        log.debug("removeSampleListener(" + listener.toString() + ")");
        clients.remove(listener);
    }

    /**
     * Adds FailureListener
     * 
     * @param listener -- FailureListener object to be called in case of
     *            transport failure
     */
    public static void addFailureListener(FailureListener listener) {
        synchronized (failureListeners) {
            failureListeners.add(listener);
        }
    }

    /**
     * Removes FailureListener
     * 
     * @param listener -- FailureListener object to be removed
     */
    public static void removeFailureListener(FailureListener listener) {
        synchronized (failureListeners) {
            failureListeners.remove(listener);
        }
    }

    // notifies listeners about request failure
    private static void onFailure(Failure failure) {
        // Listeners are called while the set is locked, so a listener that adds or removes
        // listeners in its callback would fail with a concurrent modification error.
        synchronized (failureListeners) {
            Iterator iterator = failureListeners.iterator();
            while (iterator.hasNext()) {
                FailureListener listener = (FailureListener) iterator.next();
                listener.onFailure(failure);
            }
        }
    }
}
