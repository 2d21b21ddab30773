package com.quasavio.kanaha.dataacquisitionengine;

import com.quasavio.kanaha.datacentermodel.SignalType;

/**
 * 
 * This interface abstracts the handling of signal factory configuration information.
 */
public interface MetricConfigHandler
{
    /**
     * Returns metric information for a given context
     * 
     * @param clusterId - the cluster whose configuration describes the metric
     * @return metric information for the passed cluster
     * @throws SubscriptionException
     */
    MetricInfo getMetricInfo(int clusterId, SignalType type) throws SubscriptionException;


    /**
     * Returns driver information for the device of a context
     * 
     * @param clusterId cluster ID
     */
    Driver getDriver(int clusterId, MetricContext context) throws SubscriptionException;
    
    /**
     * Returns metric sampling rate
     * 
     * @return metric sampling rate in milliseconds
     */
    long getPollingPeriod();

}
