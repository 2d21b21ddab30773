package com.quasavio.kanaha.datacentermodel;

import org.jdom.Element;

/**
 * An object of the data center model, read from its element in the DCM file. Two objects are equal
 * when their object ids are, so objects from different queries compare equal.
 */
public abstract class DcmObject {

	private DcmObjectId objectId;

	/**
	 * Subclasses pass their own type, so equal ids of different types stay unequal.
	 */
	protected DcmObject(DcmObjectType type, Element element) {
		objectId = new DcmObjectId(type, intAttribute(element, "id"));
	}

	public int getId() {
		return objectId.getId();
	}

	public DcmObjectId getObjectId() {
		return objectId;
	}

	/**
	 * Only the type and id count, so two reads of an edited element still compare equal.
	 */
	public boolean equals(Object other) {
		return other instanceof DcmObject && objectId.equals(((DcmObject)other).objectId);
	}

	public int hashCode() {
		return objectId.hashCode();
	}

	/** Returns an integer attribute of the element, 0 when it is missing. */
	static int intAttribute(Element element, String name) {
		String value = element.getAttributeValue(name);
		// Spaces are trimmed. A non-numeric value throws NumberFormatException.
		return (value == null ? 0 : Integer.parseInt(value.trim()));
	}
}
