/*
 * Maps driver metric names to prototype DriverMetric objects held in a static table, and creates
 * per-context metric instances from them. The constructor looks up the prototype for the requested
 * name and rejects unknown names. newMetric gets a DriverAdapter from the builder and clones the
 * prototype bound to that adapter. Each prototype's pollDriver reads one value from the adapter's
 * driver while holding the driver's lock.
 */
package com.quasavio.kanaha.dataacquisitionengine;

import com.quasavio.kanaha.util.exception.ErrorCode;

import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * MetricInfo wrapper around DriverMetric instances
 * 
 */
class DriverMetricInfo extends MetricInfo {

    public static final String IBM_COPYRIGHT = 
        "Licensed Materials - Property of Example Vendor\n5724-F75\n(C) Copyright Example Vendor  2003\nAll Rights Reserved\nUS Government Users Restricted Rights -Use, duplication or \ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

    /**
     * Cluster containing servers of interest
     */
    private int clusterId;
    
    /**
     * Prototype of this driver metric: metrics are created by cloning this prototype.
     */
    private DriverMetric prototype;
    
    DriverMetricInfo(
            int clusterId,
            int contextType,
            String name)
        throws SubscriptionException
    {
        super(contextType, name);
        this.clusterId = clusterId;
        // The table is static and filled by the static initializer, which runs before any
        // constructor. An unknown or null name finds no entry, and the constructor throws with the
        // name and the context type's name.
        prototype = (DriverMetric)prototypes.get(name);
        if (prototype == null) {
            String[] params = {name, MetricContext.getTypeName(contextType)};
            throw new SubscriptionException(ErrorCode.daeUknownMetric, params);
        }
    }

    /**
     * @see com.quasavio.kanaha.dataacquisitionengine.MetricInfo#newMetric(com.quasavio.kanaha.dataacquisitionengine.DataAcquisitionEngineImpl, com.quasavio.kanaha.dataacquisitionengine.MetricFilter, com.quasavio.kanaha.dataacquisitionengine.MetricContext)
     */
    MetricFilter newMetric(
            DataAcquisitionEngineImpl builder,
            MetricFilter parent, 
            MetricContext context) 
        throws SubscriptionException 
    {
        // The builder supplies the adapter for this cluster and context. newInstance then clones
        // the prototype, sets its context, parent and adapter, and registers it through
        // adapter.addMetric.
        DriverAdapter adapter = builder.getDriverAdapter(
                clusterId,
                context);
        return prototype.newInstance(
                context,
                parent,
                adapter);
    }
    
    /**
     * List of available metrics    */
    private static Map prototypes = new HashMap();
    static {
        
        // Keys are the driver-level metric names, the strings a signal's .metric property must
        // hold to find a prototype.
        prototypes.put(
            ClusterDriver.ARRIVAL_RATE,
            new DriverMetric(
                    ClusterDriver.ARRIVAL_RATE,
                    MetricContext.CLUSTER) 
            {
                protected double pollDriver() 
                     throws NoSuchElementException 
                {
                    // Locking the driver keeps this read from overlapping doPoll, which
                    // Driver.poll runs under the same monitor. A driver that does not publish the
                    // value throws NoSuchElementException, which DriverMetric.poll turns into
                    // available = false.
                    synchronized(adapter.driver) {
                        return ((ClusterDriver)adapter.driver).getArrivalRate();
                    }
                }
            });
            
        prototypes.put(
            ClusterDriver.RESPONSE_TIME,
            new DriverMetric(
                    ClusterDriver.RESPONSE_TIME,
                    MetricContext.CLUSTER) 
            {
                protected double pollDriver() 
                     throws NoSuchElementException 
                {
                    synchronized(adapter.driver) {
                        return ((ClusterDriver)adapter.driver).getResponseTime();
                    }
                }
            });

        // Server metrics are registered with the SERVER context type, matching
        // DefaultConfigHandler's use of MetricContext.SERVER for server devices.
        prototypes.put(
            ServerDriver.CPU_UTILIZATION,
            new DriverMetric(
                    ServerDriver.CPU_UTILIZATION,
                    MetricContext.SERVER) 
            {
                protected double pollDriver() 
                     throws NoSuchElementException 
                {
                    synchronized(adapter.driver) {
                        return ((ServerDriver)adapter.driver).getCpuUtilization();
                    }
                }
            });
    }
}
