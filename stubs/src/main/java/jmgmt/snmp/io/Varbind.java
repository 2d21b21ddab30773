/*
 * Stands in for the jmgmt library's Varbind, which no registry serves: a small replacement on
 * SNMP4J holding only what the drivers and SNMPHelper call.
 */
package jmgmt.snmp.io;

import jmgmt.asn1.OID;

import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

/**
 * One OID of an answer and its value.
 */
public class Varbind {

	/** The OID, in name.content. */
	public Name name;
	public Value value;

	Varbind(VariableBinding binding) {
		name = new Name();
		name.content = new OID(binding.getOid().toDottedString());
		value = new Value();
		value.variable = binding.getVariable();
	}

	public static class Name {
		public OID content;
	}

	public static class Value {
		Variable variable;

		/** Returns a number's value; throws UnsupportedOperationException for others. */
		public long getLong() {
			return variable.toLong();
		}

		/** Returns the raw octets of an octet string, null for other values. */
		public byte[] getBytes() {
			return (variable instanceof OctetString ? ((OctetString)variable).getValue() : null);
		}

		/** Returns an octet string as text, a number in decimal, an IP address dotted. */
		public String toString() {
			return (variable instanceof OctetString ? new String(getBytes()) : variable.toString());
		}
	}
}
