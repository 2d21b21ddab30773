package com.quasavio.kanaha.datacentermodel;

import org.jdom.Element;

/**
 * A virtual IP address of a cluster, served by its load balancers.
 */
public class VirtualIp extends DcmObject {

	private String virtualIpAddress;

	VirtualIp(Element element) {
		super(DcmObjectType.VIRTUAL_IP, element);
		// Read from the address attribute. Null when it is missing.
		virtualIpAddress = element.getAttributeValue("address");
	}

	public String getVirtualIpAddress() {
		return virtualIpAddress;
	}
}
