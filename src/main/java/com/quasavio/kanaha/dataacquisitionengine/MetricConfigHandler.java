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
     * @param context - applicationContext, clusterContext or serverContext
     * @return metric information for the passed context
     * @throws SubscriptionException
     */
    MetricInfo getMetricInfo(int context, SignalType metricName) throws SubscriptionException;


    /**
     * Returns driver information for a server
     * 
     * @param serverId server ID
     */
    Driver getDriver(int serverId, MetricContext context) throws SubscriptionException;
    
    /**
     * Returns metric sampling rate
     * 
     * @return metric sampling rate in milliseconds
     */
    long getPollingPeriod();

}
