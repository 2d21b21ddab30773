package com.quasavio.kanaha.datacentermodel;

import org.jdom.Element;

/**
 * A load balancer; its clusters attribute lists the ids of the clusters it serves.
 */
public class LoadBalancer extends DcmObject {

	/**
	 * The clusters attribute is read by the DCM queries, not kept here.
	 */
	LoadBalancer(Element element) {
		super(DcmObjectType.LOAD_BALANCER, element);
	}
}
