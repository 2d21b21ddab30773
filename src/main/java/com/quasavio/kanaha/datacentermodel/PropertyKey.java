package com.quasavio.kanaha.datacentermodel;

/**
 * A well-known DCM property: its component and name.
 */
public final class PropertyKey {

	/** The SNMP read community of a device. */
	public static final PropertyKey SNMP_COMMUNITY_READ =
		new PropertyKey(KanahaComponent.DATA_ACQUISITION_ENGINE, "snmp-community-read");

	private KanahaComponent component;
	private String id;

	/**
	 * Private, so the constants are the only keys. Look one up with getProperty, passing the
	 * component's id and getId.
	 */
	private PropertyKey(KanahaComponent component, String id) {
		this.component = component;
		this.id = id;
	}

	public KanahaComponent getComponent() {
		return component;
	}

	/** Returns the property name. */
	public String getId() {
		return id;
	}
}
