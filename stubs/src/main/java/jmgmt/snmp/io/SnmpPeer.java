/*
 * Stands in for the jmgmt library's SnmpPeer, which no registry serves.
 */
package jmgmt.snmp.io;

import java.net.InetAddress;

/**
 * Where and how an SnmpConnection sends its requests.
 */
public class SnmpPeer {

	public InetAddress address;
	public int port = 161;
	public String community = "public";
	/** One entry a try: how long to wait for the answer, in ms. */
	public int[] timeout = {1000, 2000};
}
