/*
 * Supplies MetricContext objects for the servers of one cluster, which an AggregatingFilter turns
 * into child filters. Both lookups go through the CommonUC and cluster id fixed at construction.
 * getChild tests one server id for membership, while getChildren lists every server the model
 * assigns to the cluster.
 */
package com.quasavio.kanaha.dataacquisitionengine;

import com.quasavio.kanaha.datacentermodel.CommonUC;
import com.quasavio.kanaha.datacentermodel.DcmObject;
import com.quasavio.kanaha.datacentermodel.Server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

class ClusterServersSet implements ChildFactory {
	public static final String IBM_COPYRIGHT =
		 "Licensed Materials - Property of Examplesoft"              + '\n' +
		  "5724-F75"                                                  + '\n' +
		  "(C) Copyright Examplesoft Inc.  2003"                      + '\n' +
		  "All Rights Reserved"                                       + '\n' +
		  "US Government Users Restricted Rights -Use, duplication or "+ '\n' +
		  "disclosure restricted by GSA ADP Schedule Contract with Examplesoft Inc.";

	CommonUC dcm;
	int clusterId;
	
	ClusterServersSet(CommonUC dcm, int clusterId) {
		this.dcm = dcm;
		this.clusterId = clusterId;
	}
	
	public MetricContext getChild(int type, int id) {
		MetricContext rv = null;
		Server server = dcm.findServer(id);
		// A server counts only if it exists, has a cluster id set, and that id equals this
		// cluster; otherwise null comes back, and AggregatingFilter.addChild skips null. The
		// context keeps the caller's type, whereas getChildren always uses SERVER.
		if (server != null && server.getClusterId() != null && server.getClusterId().intValue() == clusterId) {
			rv = new MetricContext(type, id, server);
		}
		return rv;
	}
	
	/**
	 * Uses the SERVER type and the server's own id, which matches the context AggregatingFilter.addServer
	 * asks for. This lets duplicates be detected.
	 */
	public Collection getChildren() {
		ArrayList children = new ArrayList();
	    Iterator childIter = dcm.findServersByClusterId(clusterId).iterator();
	    while (childIter.hasNext()) {
	        DcmObject dcmObject = (DcmObject) childIter.next();
	        MetricContext childContext = new MetricContext(MetricContext.SERVER, dcmObject.getId(), dcmObject);
	        children.add(childContext);
	    }
	    return children;
	}
}
