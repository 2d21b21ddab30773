package com.quasavio.kanaha.util.snmp;

/**
 * One OID of an SNMP answer and its value.
 */
public class SNMPValue {

	private String oid;
	private String stringValue;
	private byte[] byteArrayValue;

	/**
	 * Package-private, so only SNMPHelper builds values from replies.
	 */
	SNMPValue(String oid, String stringValue, byte[] byteArrayValue) {
		this.oid = oid;
		this.stringValue = stringValue;
		this.byteArrayValue = byteArrayValue;
	}

	/** Returns the dotted OID, with a leading dot. */
	public String getOID() {
		return oid;
	}

	/** Returns a number in decimal, an IP address dotted, an octet string as text. */
	public String getStringValue() {
		return stringValue;
	}

	/** Returns the raw octets of an octet string, such as a MAC address; null for other values. */
	public byte[] getByteArrayValue() {
		// Returns the array itself, so changing it changes this value.
		return byteArrayValue;
	}
}
