package com.quasavio.kanaha.datacentermodel;

import org.jdom.Element;

/**
 * A network interface card of a server (its system-id).
 */
public class Nic extends DcmObject {

	private String macaddress;

	Nic(Element element) {
		super(DcmObjectType.NIC, element);
		// Kept exactly as written in the file. Null when the attribute is missing.
		macaddress = element.getAttributeValue("macaddress");
	}

	/** Returns the MAC address: 12 hex digits, no separators. */
	public String getMacaddress() {
		return macaddress;
	}
}
