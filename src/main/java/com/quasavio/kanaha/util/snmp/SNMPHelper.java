package com.quasavio.kanaha.util.snmp;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import jmgmt.asn1.OID;
import jmgmt.snmp.io.SnmpConnection;
import jmgmt.snmp.io.SnmpException;
import jmgmt.snmp.io.SnmpPeer;
import jmgmt.snmp.io.Varbind;

/**
 * One-off SNMP requests to a device on the standard SNMP port.
 */
public class SNMPHelper {

	/**
	 * Returns the rows of the subtree under oid.
	 */
	public static SNMPValue[] doWalkRequest(String ipaddress, String community, String oid) throws SNMPException {
		return doWalkRequest(ipaddress, community, oid, null);
	}

	/**
	 * Returns the rows of the subtree under oid; with a filter, only those whose string value
	 * equals it.
	 */
	public static SNMPValue[] doWalkRequest(String ipaddress, String community, String oid, String filter) throws SNMPException {
		SnmpConnection connection = open(ipaddress, community);
		try {
			List result = new ArrayList();
			// The trailing dot makes a walk of 1.2.3 stop at 1.2.30 rather than take it as a row.
			String subtree = new OID(oid).toString() + ".";
			OID current = new OID(oid);
			while (true) {
				Vector request = new Vector();
				request.add(current);
				Varbind[] reply = connection.getNextRequest(request);
				// A null reply, or a name outside the subtree, means get-next has passed the end.
				if (reply == null || !reply[0].name.content.toString().startsWith(subtree)) {
					break;
				}
				// Each get-next starts from the last name returned.
				current = reply[0].name.content;
				SNMPValue value = newValue(reply[0]);
				// Filtered-out rows are still walked, just not returned.
				if (filter == null || filter.equals(value.getStringValue())) {
					result.add(value);
				}
			}
			return (SNMPValue[])result.toArray(new SNMPValue[result.size()]);
		} catch (IOException exc) {
			throw new SNMPException(exc);
		} catch (SnmpException exc) {
			throw new SNMPException(exc);
		} finally {
			// Closed on every path, failures included.
			connection.close();
		}
	}

	/**
	 * Returns the value of oid as a string, null when the device does not have it.
	 */
	public static String doStringGetRequest(String ipaddress, String community, String oid) throws SNMPException {
		SnmpConnection connection = open(ipaddress, community);
		try {
			Varbind[] reply = connection.getRequest(new OID[] {new OID(oid)});
			return (reply[0] == null ? null : newValue(reply[0]).getStringValue());
		} catch (IOException exc) {
			throw new SNMPException(exc);
		} catch (SnmpException exc) {
			throw new SNMPException(exc);
		} finally {
			connection.close();
		}
	}

	/**
	 * Returns the last arc of a dotted OID.
	 */
	public static String getInstanceFromOID(String oid) {
		return oid.substring(oid.lastIndexOf('.') + 1);
	}

	/**
	 * An unknown host name fails here as an SNMPException.
	 */
	private static SnmpConnection open(String ipaddress, String community) throws SNMPException {
		try {
			SnmpPeer peer = new SnmpPeer();
			peer.address = InetAddress.getByName(ipaddress);
			peer.community = community;
			return new SnmpConnection(peer);
		} catch (IOException exc) {
			throw new SNMPException(exc);
		}
	}

	private static SNMPValue newValue(Varbind varbind) {
		// Adds a leading dot, so getOID returns the form ".1.2.3".
		return new SNMPValue("." + varbind.name.content, varbind.value.toString(), varbind.value.getBytes());
	}
}
