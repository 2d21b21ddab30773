/*
 * Stands in for the jmgmt library's SnmpException, which no registry serves.
 */
package jmgmt.snmp.io;

/**
 * An SNMP request failed on the protocol level.
 */
public class SnmpException extends Exception {

	public SnmpException(String message) {
		super(message);
	}
}
