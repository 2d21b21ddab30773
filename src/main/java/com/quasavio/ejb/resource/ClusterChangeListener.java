package com.quasavio.ejb.resource;

/**
 * Told when a server joins or leaves a cluster.
 */
public interface ClusterChangeListener {

	/**
	 * Both ids are DCM object ids.
	 */
	void addServerToCluster(int clusterId, int serverId);

	void removeServerFromCluster(int clusterId, int serverId);
}
