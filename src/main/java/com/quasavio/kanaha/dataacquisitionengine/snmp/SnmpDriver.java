/*
 * Base class for drivers that read numeric values from one SNMP agent. Subclasses set the target
 * with setIPAddress and with the setConfig and setContext properties, and register the OIDs to
 * fetch with bind. preparePoll clears the previous values, doPoll fetches every bound OID in one
 * GET, and getValue then reads each result by the position its OID had in bind. The connection to
 * the peer opens lazily and is closed by cancel. Copies made with the copy constructor share the
 * peer, connection and bound OIDs, and all drivers add to the static request count and time.
 */
package com.quasavio.kanaha.dataacquisitionengine.snmp;

import com.quasavio.kanaha.dataacquisitionengine.Driver;
import com.quasavio.kanaha.dataacquisitionengine.DriverException;
import com.quasavio.kanaha.dataacquisitionengine.MetricContext;
import com.quasavio.kanaha.dataacquisitionengine.SubscriptionException;
import com.quasavio.kanaha.datacentermodel.DataAcquisitionEngineUC;
import com.quasavio.kanaha.datacentermodel.PropertyKey;
import com.quasavio.kanaha.util.exception.ErrorCode;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.Vector;

import jmgmt.asn1.OID;
import jmgmt.snmp.io.SnmpConnection;
import jmgmt.snmp.io.SnmpDecodeException;
import jmgmt.snmp.io.SnmpPeer;
import jmgmt.snmp.io.SnmpResponseException;
import jmgmt.snmp.io.Varbind;

import org.apache.log4j.Logger;

public abstract class SnmpDriver extends Driver {

    public static final String IBM_COPYRIGHT = (""
        + "Licensed Materials"
        + " - Property of IBM\n"
        + "5724-F75\n"
        + "(C) Copyright IBM Corp.  2003\n"
        + "All Rights Reserved\n"
        + "US Government Users Restricted Rights -Use, duplication or \n"
        + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.");
    
	/**
	 * Shared by all subclasses, which log under this class's name.
	 */
	protected static Logger log = Logger.getLogger( SnmpDriver.class.getName() );
	
	/**
	 * Totals across every driver instance, updated only by updateStatistic after a successful GET.
	 */
	public static int requestCount = 0;
	public static long time = 0;

	private SnmpPeer peer;
	private SnmpConnection connection;
	/**
	 * OIDs registered by bind; doPoll sends them all in one request.
	 */
	private Vector varbinds = null;
	/**
	 * Results of the last doPoll: null before a poll and after preparePoll, and read by the
	 * position each OID had in bind.
	 */
	private Varbind[] values = null;
	
	protected SnmpDriver() throws DriverException {
		super();
		peer = new SnmpPeer();
	}

	/**
	 * Shares the peer, connection and bound OIDs with the given driver, so its port, community,
	 * address and OIDs carry over; only the fetched values start empty.
	 */
	protected SnmpDriver(SnmpDriver driver) {
		super(driver);
		this.peer = driver.peer;
		this.connection = driver.connection;
		this.varbinds = driver.varbinds;
		this.values = null;
	}

	/**
	 * @see Driver#setConfig(Map)
	 */
	public void setConfig(Map props) {
		super.setConfig(props);		
		
		// The port property is optional; a non-numeric value is logged at debug level and the
		// current port is kept.
		String portProp = getName() + ".snmp.port";
		if (props.containsKey(portProp)) {
			try {
				peer.port = Integer.parseInt((String)props.get(portProp));
				log.debug(portProp+"="+peer.port);
			} catch (NumberFormatException cause) {
				SubscriptionException exc = new SubscriptionException(cause);
				log.debug(exc.getLogString(), cause);
			}
		}
		
		// Both retry-count and timeout must be present and numeric; otherwise Integer.parseInt
		// throws NumberFormatException, which is logged and leaves peer.timeout unchanged.
		// Example: retry-count 3 and timeout 2000 give timeouts {2000, 2000, 2000}.
		try {
			int retryCount = Integer.parseInt((String)props.get(getName() + ".snmp.retry-count"));
			int timeOut = Integer.parseInt((String)props.get(getName() + ".snmp.timeout"));
			int[] timeouts = new int[retryCount];
			for ( int i = 0; i < retryCount; i++ )
			{
				timeouts[i] = timeOut;
			}
			peer.timeout = timeouts;
			String debug = "";
			for ( int i = 0; i < timeouts.length; i++ )
			{
				debug = debug + " " + timeouts[i];
			}
			log.debug("SNMP timeout setup: " + debug);
		} catch (NumberFormatException cause) {
			SubscriptionException exc = new SubscriptionException(cause);
			log.debug(exc.getLogString(), cause);
		}
	}

	public void setContext(MetricContext context, DataAcquisitionEngineUC dcm) throws DriverException {
		super.setContext(context, dcm);
		
		// The read community comes from the model object's property; when it is absent, the peer
		// keeps its current community.
		String community = dcm.getProperty(
											context.getDcmObject().getObjectId(), 
											PropertyKey.SNMP_COMMUNITY_READ.getComponent().getId(), 
											PropertyKey.SNMP_COMMUNITY_READ.getId(),
											null);
		
		if (community != null)
			peer.community = community;
		

		log.debug(PropertyKey.SNMP_COMMUNITY_READ.getId()+"="+peer.community);
	}
	
	/**
	 * Resolves the address with InetAddress.getByName; a null or unresolvable address becomes a
	 * DriverException and leaves the peer's address unchanged.
	 */
	protected void setIPAddress(String ipaddress) throws DriverException {
		try {			
			if (ipaddress == null)
			    throw new DriverException(ErrorCode.daeInvalidIPAddress,  new String[] {"null", context.toString()} );
			peer.address = InetAddress.getByName(ipaddress);
		} catch (UnknownHostException exc) {
			throw new DriverException(context, exc);
		}
	}

	/**
	 * Returns the address as a textual IP, or null until setIPAddress has succeeded.
	 */
	protected String getIPAddress() {
	    if (peer != null && peer.address != null)
	        return peer.address.getHostAddress();
	    return null;
	}
	protected String getCommunityName() {
	    return peer.community;
	}

	protected void setSnmpPort(int port) {
		peer.port = port;		
	}
	
	protected int getSnmpPort() {
		return peer.port;		
	}	

	protected void setSnmpReadCommunity(String community) {
		peer.community = community;
	}
	protected String getSnmpReadCommunity() {
		return peer.community;
	}
	
	/**
	 * Replaces any earlier OIDs; the order of oids fixes the index later passed to getValue and
	 * isValueRetrieved.
	 */
	protected void bind(String [] oids) {
		varbinds = new Vector();
		for (int i=0; i<oids.length; i++) {
			OID oid = new OID(oids[i]);
			varbinds.addElement(oid);
		}
	}
	/**
	 * Lets callers check a slot before calling getValue, which fails on a missing value.
	 */
	protected boolean isValueRetrieved(int idx) {
		return (values != null && values[idx] != null);
	}
	protected long getValue(int idx) {
		return values[idx].value.getLong(); 
	}
	
	/**
	 * Needs a completed poll, because values is null otherwise.
	 */
	protected long[] getValues() {
		long[] v = new long[values.length];
		for ( int i = 0; i < values.length; i++ )
			v[i] = getValue(i);
		return v;
	}
	
	/**
	 * @see Driver#doPoll()
	 */
	public void doPoll() throws DriverException {
		// Only the GET is timed, so the statistic leaves out logging.
		long start = System.currentTimeMillis();
		try {
			values = getSnmpConnection().getRequest(varbinds);
			long end = System.currentTimeMillis();
			updateStatistic(end - start);
			
			if (log.isDebugEnabled()) {
                 	   log.debug(peer.address.toString() + "=" + toString(values));
                	}

		} catch (IOException exc) {
			// An I/O error closes the connection so that the next poll opens a new one; decode and
			// response errors keep it open.
			cancel();
			throw new DriverException(context, exc);
		} catch (SnmpDecodeException exc) {
			throw new DriverException(context, exc);
		} catch (SnmpResponseException exc) {
			throw new DriverException(context, exc);
		}
	}
	
	/**
	 * Creates the connection on first use and after cancel, from the peer's current settings.
	 */
	protected SnmpConnection getSnmpConnection() throws SocketException {
		if (connection == null)
			connection = new SnmpConnection(peer);
		return connection;
	}

	public void preparePoll() {
		values = null;
	}
	
	/**
	 * @see Driver#cancel()
	 */
	public void cancel() {
		// Does nothing when no connection is open, so it can be called repeatedly.
		if (connection == null)
			return;
		
		log.warn("connection.close()");
		connection.close();
		connection = null;
	}
	
	/**
	 * Counts every request sent and accumulates the request time.
	 * Synchronized so that it can be invoked from multiple threads
	 * to update the statistic.
	 * @param time
	 */
	protected static synchronized void updateStatistic(long time)
	{
		SnmpDriver.requestCount++;
		SnmpDriver.time += time;
	}

	public String getXmlString() {
		return "<snmp-driver name='" + getName() + "' ipaddress='" + getIPAddress() + "'/>";
	}

	/**
	 * Renders the values as [oid=value; oid=value], reading each value as a long.
	 */
	private static String toString(Varbind[] value) {
		if ( value == null )
			return "[Varbind[] value = null]";

		if ( value.length == 0 )
			return "[Varbind[] value.length = 0]";

		String out = "[";
		for (int i = 0; i < value.length; i++) {
			out += value[i].name.content.toString() + "=" + value[i].value.getLong();
			if (i < value.length - 1)
				out += "; ";
		}
		return out + "]";
	}
}
