package com.quasavio.kanaha.dataacquisitionengine;

import com.quasavio.kanaha.datacentermodel.DataAcquisitionEngineUC;

import java.util.Map;

/**
 * A Driver periodically gets fresh raw data about the system.
 * 
 * Derived classes compute relevant metrics for clusters and/or servers.
 * 
 * Driver methods are protected against concurrent
 * executions: only one {@link #preparePoll() preparePoll}, 
 * {@link #setConfig(Map) setConfig} or 
 * {@link #cancel() cancel} can run at a time.
 */
public abstract class Driver {

    public static final String IBM_COPYRIGHT = 
        "Licensed Materials - Property of Example Vendor\n5724-F75\n(C) Copyright Example Vendor  2003\nAll Rights Reserved\nUS Government Users Restricted Rights -Use, duplication or \ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.";
    
    /**
     * True when a {@link #doPoll() doPoll} call is active
     */
    private volatile boolean running = false;
    
    /**
     * The most recent fatal failure from the driver,
     * or as side-effect of a metric rule calculation.
     * null when none.  
     */
    private volatile DriverException failure;
    
    /**
     * Number of consecutive successful poll executions
     */
    private volatile int successCount = 0;
    
    /**
     * Left protected so subclasses and their copy constructors can reach the context.
     */
    protected MetricContext context;
    
    /**
     * Driver name is set from the first creation and does
     * not change afterwards. It is used to find configuration
     * and can be used to identify a driver without looking at
     * the rest of the configuration (server name, hostname, port, etc.)
     */
    private String name;
    
    /**
     * Driver instances are created through a configuration handler
     * (ex DefaultConfigHandler)
     */
    public Driver() {
        super();
    }
    
    /**
     * Constructs a driver given an existing instance.
     * To should be overriden to refresh other fields (such as connection)
     * in order to be able to continue polling after a failure
     */
    protected Driver(Driver other) {
        this.name = other.name;
        this.context = other.context;
    }

    /**
     * Driver can receive generic properties before use
     * @param props
     */
    public void setConfig(Map props) {
       
    }

    /**
     * Driver can find references to relevant DCM objects
     * before use. 
     * @param context the context of the driver to be created
     * @param dcm ref to the database handling layer
     * @throws DriverException
     */
    public void setContext(MetricContext context, DataAcquisitionEngineUC dcm) 
        throws DriverException 
    {
        this.context = context;
    }
    
    /**
     * @return the context of the driver
     */
    public final MetricContext getContext() {
        return context;
    }
    
    /**
     * Prepares for a {@link #poll}. {@link #poll} is not
     * guaranteed to be called but {@link #cancel} is. 
     */
    public abstract void preparePoll();

    /**
     * Polls the raw data and computes, in a thread-safe
     * way, derived {@link DriverMetric metrics}.
     * 
     * Intended to be called in the same synchronized
     * block than {@link #preparePoll preparePoll}.
     */
    public final void poll() throws DriverException {
        running = true;
        // Clearing here means a stale failure is not reported once a new poll has started.
        failure = null;
        try {
            synchronized(this) {
                doPoll();
            }
            // Counts consecutive successes; setFailure resets it to 0.
            successCount++;
        } catch (DriverException exc) {
            setFailure(exc);
            throw exc;
        } catch (Throwable exc) {
            // Wraps irregular exceptions into a driver exception
            DriverException dexc = new DriverException(getContext(), exc);
            setFailure(dexc);
            throw dexc;
        } finally {
            // Cleared even on failure, so isRunning never stays true after an exception.
            running = false;
        }
    }
    
    public abstract void doPoll() throws DriverException;

    /**
     * Cleans up the driver, if {@link #preparePoll preparePoll}
     * was previously called.
     * 
     * Intended to be called in the same synchronized
     * block than {@link #preparePoll preparePoll}.
     */
    public abstract void cancel();
    
    /**
     * Creates a new instance of the driver connected to the same device.
     * The name and context are reused and a new connection is established. 
     */
    public abstract Driver cloneInstance();
    
    /**
     * @return true when a {@link #doPoll() poll} call is active
     */
    public final boolean isRunning() {
        return running;
    }
    
    /**
     * @return the name of the driver
     */
    public final synchronized String getName() {
        return name;
    }
    /**
     * Synchronized together with getName, so the name is visible to other threads once set.
     */
    public final synchronized void setName(String name) {
        this.name = name;
    }

    /**
     * @return The most recent fatal failure from the driver,
     * or as side-effect of a metric rule calculation.
     */
    public final synchronized DriverException getFailure() {
        return failure;
    }
    
    /**
     * Sets the most recent fatal failure from the driver,
     * or as side-effect of a metric rule calculation.
     */
    private final synchronized void setFailure(DriverException exc) {
        successCount = 0;
        failure = exc;
    }
    
    /**
     * @return Number of consecutive successful poll executions
     */
    public final int getSuccessCount () {
        return successCount;
    }

    /**
     * @return An XML string describing the driver
     */
    public abstract String getXmlString();
}
