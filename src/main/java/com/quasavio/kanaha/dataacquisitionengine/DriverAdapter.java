package com.quasavio.kanaha.dataacquisitionengine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Interface between {@link Driver drivers} and 
 * {@link DriverMetric driver metrics}. 
 * 
 * The driver adapter holds the list of active metrics.
 * In addition, 
 * {@link DataAcquisitionEngineImpl} uses the adapter to hold
 * various flags about driver status for picking relevant subscriptions. 
 */

class DriverAdapter implements Runnable {

    public static final String IBM_COPYRIGHT = 
        "Licensed Materials - Property of Example Vendor\n5724-F75\n(C) Copyright Example Vendor  2003\nAll Rights Reserved\nUS Government Users Restricted Rights -Use, duplication or \ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

    protected static Logger log = Logger.getLogger(DriverAdapter.class);

    

    private boolean cancelled;
    private boolean suspended;
    private DataAcquisitionEngineImpl builder;

    /**
     * Active metrics in this driver 
     */
    private Collection metrics = new ArrayList();

    /**
     * Volatile because refreshDriver swaps the instance while other threads may be reading it.
     */
    protected volatile Driver driver;
 
    public DriverAdapter(DataAcquisitionEngineImpl builder, Driver driver) 
    {
        this.builder = builder;
        this.driver = driver;
        log.info("Created "+getXmlString());
    }
    
    public Collection getMetrics() {
        return metrics;
    }
    
    public synchronized void addMetric(DriverMetric metric) {
        metrics.add(metric);
    }

    public void removeMetric(DriverMetric metric) {
        // Removing the last metric cancels the driver and unregisters the adapter from the
        // builder.
        metrics.remove(metric);
        if (metrics.size() <= 0) {
            cancel();
        }
    }
    
    /**
     * The clone replaces the driver after a failure; the success count and failure of the new
     * instance start fresh.
     */
    public void refreshDriver() {
        driver = driver.cloneInstance();
    }
 
    /**
     * Executes the poll: the driver calculates all metrics.
     */
    public void run() {
        // The reference is copied to a local so a concurrent refreshDriver cannot switch drivers
        // in the middle of a poll.
        Driver lDriver = driver;
        try {
            lDriver.poll();
        } catch (DriverException exc) {
            // Failures are only logged here; the driver already keeps them for getFailure.
            String message = exc.getMessage();
            if (exc.getNestedException() != null) {
                message += "| Nested exception:"+exc.getNestedException().getMessage(); //$NON-NLS-1$
            }
            log.warn(message);
        }
    }
    
    /**
     * Prepares for the next poll, including invalidating current metrics 
     */
    public void preparePoll() {
        // Metrics are marked unavailable before the driver prepares, so a poll that never
        // completes leaves them unavailable.
        Iterator i = metrics.iterator();
        while (i.hasNext()) {
            DriverMetric metric = (DriverMetric)i.next();
            metric.preparePoll();
        }
        synchronized(driver) {
            driver.preparePoll();
        }
    }

    /**
     * Transmits driver and metrics status to subscriptions 
     */
    public void pollMetrics() {
        Iterator i = metrics.iterator();
        while (i.hasNext()) {
            DriverMetric metric = (DriverMetric)i.next();
            metric.poll();
        }
    }

    /**
     * Cancels the driver when idle and removes this adapter from the builder.
     */
    public void cancel() {
        log.info("Cancelled "+getXmlString()); //$NON-NLS-1$
        // A running driver is not cancelled here; the adapter is still marked cancelled and
        // removed.
        if (! isRunning()) {
            synchronized(driver) {
                driver.cancel();
            }
        }
        cancelled = true;
        builder.removeDriverAdapter(this);
    }

    public void suspend() {
        log.info("Suspened "+getXmlString()); //$NON-NLS-1$
        suspended = true;
    }
    
    public void resume() {
        log.info("Resumed "+getXmlString()); //$NON-NLS-1$
        suspended = false;
    }
    
    public boolean isRunning() {
        return driver.isRunning();
    }
    public boolean isCancelled() {
        return cancelled;
    }
    public boolean isSuspended() {
        return suspended;
    }
    public String getName() {
        return driver.getName();
    }
    public DriverException getFailure() {
        return driver.getFailure();
    }
    public MetricContext getContext() {
        return driver.getContext();
    }
    public int getSuccessCount() {
        return driver.getSuccessCount();
    }
    
    /**
     * Locked because a driver's XML description may read state that a poll is changing.
     */
    private String getXmlString() {
        synchronized (driver) {
            return driver.getXmlString();
        }
    }
}
