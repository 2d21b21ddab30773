package com.quasavio.kanaha.datacentermodel;

/**
 * Identifies an object of the data center model by its type and id.
 */
public class DcmObjectId {

	/** The object holding the global settings, the kanaha element of the DCM file. */
	public static final DcmObjectId KANAHA = new DcmObjectId(DcmObjectType.KANAHA, 0);

	private DcmObjectType type;
	private int id;

	public DcmObjectId(DcmObjectType type, int id) {
		this.type = type;
		this.id = id;
	}

	public DcmObjectType getType() {
		return type;
	}

	public int getId() {
		return id;
	}

	public boolean equals(Object other) {
		// Types compare by identity, which is enough because the DcmObjectType constants are its
		// only instances.
		return other instanceof DcmObjectId
				&& type == ((DcmObjectId)other).type
				&& id == ((DcmObjectId)other).id;
	}

	public int hashCode() {
		// Ids shared by different types collide here, and equals tells them apart.
		return id;
	}

	public String toString() {
		return type.getName() + ":" + id;
	}
}
