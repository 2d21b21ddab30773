package com.quasavio.kanaha.datacentermodel;

import org.jdom.Element;

/**
 * A server, in at most one cluster.
 */
public class Server extends DcmObject {

	private Integer clusterId;

	Server(Element element) {
		super(DcmObjectType.SERVER, element);
		// Checked first so that a missing cluster-id gives null rather than the 0 intAttribute
		// would return.
		if (element.getAttributeValue("cluster-id") != null) {
			clusterId = new Integer(intAttribute(element, "cluster-id"));
		}
	}

	/** Returns the id of the server's cluster, null when it is in no cluster. */
	public Integer getClusterId() {
		return clusterId;
	}
}
