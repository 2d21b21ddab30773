package com.quasavio.kanaha.datacentermodel;

import java.util.Collection;
import java.util.Map;

/**
 * Queries of the data center model. Each answers from the DCM as it is at the time of the call.
 */
public interface CommonUC {

	/**
	 * Returns null when no server has the id. The other find-by-id queries do the same.
	 */
	Server findServer(int serverId);

	Cluster findCluster(int clusterId);

	/** Returns the Server objects of a cluster. */
	Collection findServersByClusterId(int clusterId);

	/**
	 * Counts the servers findServersByClusterId would return at the same moment.
	 */
	int findNumberOfServersByClusterId(int clusterId);

	LoadBalancer findLoadBalancer(int loadBalancerId);

	/** Returns the LoadBalancer objects linked to a cluster. */
	Collection findLoadBalancersByClusterId(int clusterId);

	/** Returns the Cluster objects a load balancer serves. */
	Collection findClustersByLoadBalancerId(int loadBalancerId);

	ClusterAdminServer findClusterAdminServer(int clusterAdminServerId);

	/** Returns the ClusterAdminServer objects of a cluster. */
	Collection findClusterAdminServersByClusterId(int clusterId);

	/** Returns the Cluster objects a cluster admin server manages. */
	Collection findClustersByClusterAdminServerId(int clusterAdminServerId);

	/** Returns the management IP address of a server, load balancer or cluster admin server, or null. */
	String findManagementIpaddress(int systemId);

	/** Returns the VirtualIp objects of a cluster. */
	Collection findVirtualIpsByClusterId(int clusterId);

	/** Returns the Nic objects of a server. */
	Collection findNicsBySystemId(int systemId);

	/**
	 * Returns the first switch port whose nic-id lists the NIC, or null when there is none.
	 */
	SwitchPort findSwitchPortByNic(int nicId);

	/** Returns the value of a property of an object for a component, or defaultValue when it is not set. */
	String getProperty(DcmObjectId objectId, String componentId, String name, String defaultValue);

	/** Returns the properties of an object for a component whose name is prefix or starts with it, by full name. */
	Map getProperties(DcmObjectId objectId, String componentId, String prefix);
}
