/*
 * Stands in for the jmgmt library's OID, which no registry serves: a small replacement on SNMP4J
 * holding only what the drivers call.
 */
package jmgmt.asn1;

/**
 * An SNMP object identifier.
 */
public class OID {

	private org.snmp4j.smi.OID oid;

	/** Parses a dotted OID, with or without a leading dot. */
	public OID(String oid) {
		this.oid = new org.snmp4j.smi.OID(oid.startsWith(".") ? oid.substring(1) : oid);
	}

	/** Returns this OID with one more arc. */
	public OID index(int arc) {
		OID result = new OID(toString());
		result.oid.append(arc);
		return result;
	}

	public int[] getIntArray() {
		return oid.getValue();
	}

	/** Returns the dotted form, with no leading dot. */
	public String toString() {
		return oid.toDottedString();
	}
}
