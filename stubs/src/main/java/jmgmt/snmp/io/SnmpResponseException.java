/*
 * Stands in for the jmgmt library's SnmpResponseException, which no registry serves.
 */
package jmgmt.snmp.io;

/**
 * The agent answered with an error status.
 */
public class SnmpResponseException extends SnmpException {

	public SnmpResponseException(String message) {
		super(message);
	}
}
