package com.quasavio.kanaha.datacentermodel;

import org.jdom.Element;

/**
 * A switch port, the one a NIC (its nic-id) is plugged into, on a VLAN.
 */
public class SwitchPort extends DcmObject {

	private int vlanId;

	SwitchPort(Element element) {
		super(DcmObjectType.SWITCH_PORT, element);
		// 0 when the element has no vlan-id attribute.
		vlanId = intAttribute(element, "vlan-id");
	}

	public int getVlanId() {
		return vlanId;
	}
}
