package com.quasavio.kanaha.dataacquisitionengine;

import com.quasavio.kanaha.datacentermodel.Cluster;
import com.quasavio.kanaha.datacentermodel.CommonUC;
import com.quasavio.kanaha.datacentermodel.DcmObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

class ClusterLoadBalancersSet implements ChildFactory {
	public static final String IBM_COPYRIGHT =
		 "Licensed Materials - Property of Examplesoft"              + '\n' +
		  "5724-F75"                                                  + '\n' +
		  "(C) Copyright Examplesoft Inc.  2003"                      + '\n' +
		  "All Rights Reserved"                                       + '\n' +
		  "US Government Users Restricted Rights -Use, duplication or "+ '\n' +
		  "disclosure restricted by GSA ADP Schedule Contract with Examplesoft Inc.";

	CommonUC dcm;
	int clusterId;
	
	ClusterLoadBalancersSet(CommonUC dcm, int clusterId) {
		this.dcm = dcm;
		this.clusterId = clusterId;
	}
	
	/**
	 * Only the CLUSTER type is accepted; any other type yields null. A child is returned only when the load
	 * balancer is linked to this cluster.
	 */
	public MetricContext getChild(int type, int id) {
		MetricContext rv = null;
		if (type == MetricContext.CLUSTER) {
			// only a load balancer belonging to this cluster is a child
			Collection clusters = dcm.findClustersByLoadBalancerId(id);
		    Iterator clusterIter = clusters.iterator();
		    while (clusterIter.hasNext()) {
		        Cluster cluster = (Cluster)clusterIter.next();
		        if (cluster.getId() == clusterId) {
		        	rv = new MetricContext(type, id, dcm.findLoadBalancer(id));
		        	break;
		        } 
		    }
		}
		return rv;
	}
	
	/**
	 * Every context uses the CLUSTER type with the cluster id rather than the load balancer's id, so the
	 * contexts differ only in their DcmObject.
	 */
	public Collection getChildren() {
		ArrayList children = new ArrayList();
	    Iterator childIter = dcm.findLoadBalancersByClusterId(clusterId).iterator();
	    while (childIter.hasNext()) {
	        DcmObject dcmObject = (DcmObject) childIter.next();
	        MetricContext childContext = new MetricContext(MetricContext.CLUSTER, clusterId, dcmObject);
	        children.add(childContext);
	    }
	    return children;
	}
}
