package com.quasavio.kanaha.util.snmp;

/**
 * An SNMP request of SNMPHelper failed.
 */
public class SNMPException extends Exception {

	public SNMPException(Throwable cause) {
		// The cause's toString becomes the message. The cause must not be null.
		super(cause.toString(), cause);
	}
}
