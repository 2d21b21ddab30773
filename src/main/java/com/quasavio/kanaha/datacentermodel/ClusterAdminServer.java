package com.quasavio.kanaha.datacentermodel;

import org.jdom.Element;

/**
 * A cluster admin server; its clusters attribute lists the ids of the clusters it manages.
 */
public class ClusterAdminServer extends DcmObject {

	/**
	 * The clusters attribute is not kept here; the DCM queries read it.
	 */
	ClusterAdminServer(Element element) {
		super(DcmObjectType.CLUSTER_ADMIN_SERVER, element);
	}
}
