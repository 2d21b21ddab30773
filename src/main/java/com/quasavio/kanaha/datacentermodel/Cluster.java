package com.quasavio.kanaha.datacentermodel;

import org.jdom.Element;

/**
 * A cluster of servers running one application on one VLAN.
 */
public class Cluster extends DcmObject {

	private int applicationId;
	private int vlanId;

	Cluster(Element element) {
		super(DcmObjectType.CLUSTER, element);
		// A missing attribute gives 0. A non-numeric one throws NumberFormatException.
		applicationId = intAttribute(element, "application-id");
		vlanId = intAttribute(element, "vlan-id");
	}

	public int getApplicationId() {
		return applicationId;
	}

	public int getVlanId() {
		return vlanId;
	}
}
