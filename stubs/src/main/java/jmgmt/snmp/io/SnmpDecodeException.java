/*
 * Stands in for the jmgmt library's SnmpDecodeException, which no registry serves.
 */
package jmgmt.snmp.io;

/**
 * The agent's answer does not match the request.
 */
public class SnmpDecodeException extends SnmpException {

	public SnmpDecodeException(String message) {
		super(message);
	}
}
