package com.quasavio.kanaha.dataacquisitionengine;

import com.quasavio.kanaha.datacentermodel.Cluster;
import com.quasavio.kanaha.datacentermodel.CommonUC;
import com.quasavio.kanaha.datacentermodel.DcmObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

class ClusterAdminServersSet implements ChildFactory {
	public static final String IBM_COPYRIGHT =
		 "Licensed Materials - Property of Examplesoft"              + '\n' +
		  "5724-F75"                                                  + '\n' +
		  "(C) Copyright Examplesoft Inc.  2003"                      + '\n' +
		  "All Rights Reserved"                                       + '\n' +
		  "US Government Users Restricted Rights -Use, duplication or "+ '\n' +
		  "disclosure restricted by GSA ADP Schedule Contract with Examplesoft Inc.";

	CommonUC dcm;
	int clusterId;
	
	ClusterAdminServersSet(CommonUC dcm, int clusterId) {
		this.dcm = dcm;
		this.clusterId = clusterId;
	}
	
	/**
	 * Only the CLUSTER type is accepted; any other type yields null. A child is returned only when the admin
	 * server belongs to this cluster.
	 */
	public MetricContext getChild(int type, int id) {
		MetricContext rv = null;
		if (type == MetricContext.CLUSTER) {
			// only a cluster admin server belonging to this cluster is a child
			Collection clusters = dcm.findClustersByClusterAdminServerId(id);
		    Iterator clusterIter = clusters.iterator();
		    while (clusterIter.hasNext()) {
		        Cluster cluster = (Cluster)clusterIter.next();
		        if (cluster.getId() == clusterId) {
		        	rv = new MetricContext(type, id, dcm.findClusterAdminServer(id));
		        	break;
		        } 
		    }
		}
		return rv;
	}
	
	/**
	 * Every context here uses the CLUSTER type with the cluster id rather than each server's own id. All
	 * admin servers therefore share a type and id and differ only in their DcmObject.
	 */
	public Collection getChildren() {
		ArrayList children = new ArrayList();
	    Iterator childIter = dcm.findClusterAdminServersByClusterId(clusterId).iterator();
	    while (childIter.hasNext()) {
	        DcmObject dcmObject = (DcmObject) childIter.next();
	        MetricContext childContext = new MetricContext(MetricContext.CLUSTER, clusterId, dcmObject);
	        children.add(childContext);
	    }
	    return children;
	}
}
