package com.quasavio.kanaha.dataacquisitionengine;

/**
 * Subscription that is aware of servers joining
 * or leaving the cluster it is subscribed to.
 */
interface DynamicSubscription {
    
    public static final String IBM_COPYRIGHT = 
        "Licensed Materials - Property of Example Vendor\n5724-F75\n(C) Copyright Example Vendor  2003\nAll Rights Reserved\nUS Government Users Restricted Rights -Use, duplication or \ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

    MetricContext getContext();
    /**
     * Called with the application, cluster and server of each membership change of the cluster.
     */
    void addServer(int appId, int clusterId, int serverId) throws SubscriptionException;
    void removeServer(int appId, int clusterId, int serverId) throws SubscriptionException;
}
