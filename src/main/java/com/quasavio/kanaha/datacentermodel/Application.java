package com.quasavio.kanaha.datacentermodel;

import org.jdom.Element;

/**
 * An application of the data center; its clusters name it.
 */
public class Application extends DcmObject {

	/**
	 * Package-private, so only code in this package builds one.
	 */
	Application(Element element) {
		super(DcmObjectType.APPLICATION, element);
	}
}
