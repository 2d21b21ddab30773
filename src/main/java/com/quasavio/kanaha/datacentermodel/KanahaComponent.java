package com.quasavio.kanaha.datacentermodel;

/**
 * A component of the product; properties in the DCM belong to a component.
 */
public final class KanahaComponent {

	/**
	 * getProperty finds a property only when its component attribute equals this id.
	 */
	public static final KanahaComponent DATA_ACQUISITION_ENGINE = new KanahaComponent("data-acquisition-engine");

	private String id;

	private KanahaComponent(String id) {
		this.id = id;
	}

	/** Returns the id, the value of the component attribute of a property in the DCM file. */
	public String getId() {
		return id;
	}
}
