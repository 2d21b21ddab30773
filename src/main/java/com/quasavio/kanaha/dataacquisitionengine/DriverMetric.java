package com.quasavio.kanaha.dataacquisitionengine;

import java.util.NoSuchElementException;

import org.apache.log4j.Logger;

/**
 * Basic data supplier to rules in DAE metric rules. DriverMetrics are
 * created for each context from a prototype and are updated
 * every polling period.
 *  
 */
abstract class DriverMetric extends MetricFilter implements Cloneable {

    public static final String IBM_COPYRIGHT = 
        "Licensed Materials - Property of Example Vendor\n5724-F75\n(C) Copyright Example Vendor  2003\nAll Rights Reserved\nUS Government Users Restricted Rights -Use, duplication or \ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

    private static Logger log = Logger.getLogger(DriverMetric.class);

    
    
    protected DriverAdapter adapter;
    
    private String name;    
    
    private double value;

    /**
     * Reports whether a value has been successfully computed for the current period.
     */
    private boolean available;

    /**
     * Context type this metric expects.
     */
    private final int expectedContextType;
    
    public DriverMetric(
            String name, 
            int expectedContextType) 
    {
        // A prototype has no context or parent; newInstance fills them in on each clone.
        super(null, null);
        this.name = name;
        this.expectedContextType = expectedContextType;
    }
    
    /**
     * @param context
     * @param parent
     * @param adapter
     * @return a new instance of this driver metric
     * @throws SubscriptionException
     */
    public DriverMetric newInstance(
            MetricContext context, 
            MetricFilter parent, 
            DriverAdapter adapter) 
        throws SubscriptionException 
    {
        DriverMetric metric = null;
        try {
            // The clone is shallow, so it shares the name and expected context type with the
            // prototype.
            metric = (DriverMetric)clone();
            metric.context = context;
            metric.parent = parent;
            metric.adapter = adapter;
            // Registering with the adapter is what lets this metric be refreshed on each poll.
            adapter.addMetric(metric);
        } catch (CloneNotSupportedException exc) {
            // Not expected: the class implements Cloneable
            log.error("Unexpected exception", exc);
        }
        // Returns null only if cloning fails, which cannot happen for a Cloneable class.
        return metric;
    }
    
    /**
     * @see com.quasavio.kanaha.dataacquisitionengine.MetricFilter#removeDown()
     */
    public void removeDown() {
        // Leaf of the filter chain: removal unregisters from the adapter and may cancel the
        // driver.
        adapter.removeMetric(this);
    }

    /**
     * @see com.quasavio.kanaha.dataacquisitionengine.MetricFilter#poll()
     */
    public void poll() {
        // Publish updated metric value
        try {
            // A driver that does not publish this metric throws NoSuchElementException; the old
            // value is kept but marked unavailable.
            value = pollDriver();
            available = true;
        } catch (NoSuchElementException exc) {
            available = false;
        }
    }
    
    /**
     * Prepares for the next poll.
     */
    public void preparePoll() {
        available = false;
    }

    /**
     * Gets the value straight from the driver
     * @return the measured value of the metric
     * @throws NoSuchElementException when the metric is not published
     * by the driver
     */
    protected abstract double pollDriver();
    
    /**
     * @see com.quasavio.kanaha.dataacquisitionengine.MetricFilter#value()
     */
    public double value() {
        return value;
    }

    /**
     * @see com.quasavio.kanaha.dataacquisitionengine.MetricFilter#available()
     */
    public boolean available() {
        return available;
    }

    /**
     * @see com.quasavio.kanaha.dataacquisitionengine.MetricFilter#getXmlString()
     */
    public String getXmlString() {
        String out = "<driver-metric name='"+name+"' context='"+(context != null ? context.toString() : "")+"'>"; 
        out += adapter.driver.getXmlString();
        out += "</driver-metric>";
        return out;
    }
}
