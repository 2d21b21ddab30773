package com.quasavio.kanaha.dataacquisitionengine;

import com.quasavio.kanaha.datacentermodel.DataAcquisitionEngineUC;
import com.quasavio.kanaha.util.exception.ErrorCode;

/**
 * This class represents server count metric which keeps track of server count
 * by subscribing to callbacks from the engine.
 */
class ServerCountMetric extends MetricFilter implements DynamicSubscription
{
    public static final String IBM_COPYRIGHT = "Licensed Materials - Property of Example Corp.\n5724-F75\n(C) Copyright Example Corp.  2003\nAll Rights Reserved\nUS Government Users Restricted Rights -Use, duplication or \ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.";
    private static final String name = "server-count";
    private int count;
    private DataAcquisitionEngineImpl builder;

    /**
     * Constructs metrics that monitors number of servers
     * 
     * @param context context in which metric is defined
     * @param parent directed to this metric filter
     */
    ServerCountMetric(DataAcquisitionEngineImpl builder, MetricContext context, MetricFilter parent) throws SubscriptionException
    {
        super(context, parent);
        DataAcquisitionEngineUC dcm = builder.getDcm();
        // Only cluster contexts are supported; any other context makes construction fail.
        if (context.isCluster())
        {
            // The initial count comes from the DCM; the engine callbacks then keep it up to date.
            count = dcm.findNumberOfServersByClusterId(context.getId());
            this.builder = builder;
            // Registers with the engine so the count follows added and removed servers; removeDown
            // undoes this registration.
            builder.addDynamicSubscription(this);
        }
        else
        {
            String[] params = { name, context.toString() };
            throw new SubscriptionException(ErrorCode.daeInvalidSubscriptionContext, params);
        }
    }

    /**
     * @see com.quasavio.kanaha.dataacquisitionengine.MetricFilter#removeDown()
     */
    public void removeDown()
    {
        builder.removeDynamicSubscription(this);
    }

    /**
     * Returns availability flag
     */
    public boolean available()
    {
        // The metric is always available, so it is never skipped by FirstAvailableAggregator.
        return true;
    }

    /**
     * Returns the current server count
     * 
     * @see MetricFilter
     */
    public double value()
    {
        return count;
    }


    /**
     * pass call back when server is added
     * 
     * @param appId int
     * @param clusterId int
     * @param serverId int
     */
    public void addServer(int appId, int clusterId, int serverId) throws SubscriptionException
    {
        // The server and cluster ids are ignored; each callback just changes the count by one, and
        // the count is not checked against going negative.
        updateCount(1);
    }


    /**
     * pass call back when server is removed
     * 
     * @param appId int
     * @param clusterId int
     * @param serverId int
     */
    public void removeServer(int appId, int clusterId, int serverId) throws SubscriptionException
    {
        updateCount(-1);
    }


    /**
     * count is updated without synchronization, so callbacks and reads on different threads can
     * race.
     */
    private void updateCount(int delta)
    {
        count += delta;
    }


    // --- Inherited methods ---

    public String getXmlString()
    {
        return "<server-count context='" + context.toString() + "'/>";
    }
}
