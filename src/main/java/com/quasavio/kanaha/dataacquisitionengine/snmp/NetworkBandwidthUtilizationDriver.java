/*
 * Reports a server's network bandwidth utilization over SNMP, returned through the
 * getCpuUtilization method of ServerDriver. setContext first finds the server's cluster VLAN and
 * picks the NIC whose switch port is on that VLAN. It then walks the agent's MIB-II ifPhysAddress
 * column to find the interface with that NIC's MAC, reads the interface's ifSpeed, and binds the
 * ifInOctets and ifOutOctets instances for it. Each doPoll turns the growth of the busier of the
 * two counters since the previous poll into a share of link capacity. preparePoll clears the
 * result, so getCpuUtilization throws until a doPoll computes a value with a positive capacity.
 */
package com.quasavio.kanaha.dataacquisitionengine.snmp;

import com.quasavio.kanaha.dataacquisitionengine.Driver;
import com.quasavio.kanaha.dataacquisitionengine.DriverException;
import com.quasavio.kanaha.dataacquisitionengine.MetricContext;
import com.quasavio.kanaha.dataacquisitionengine.ServerDriver;
import com.quasavio.kanaha.datacentermodel.Cluster;
import com.quasavio.kanaha.datacentermodel.DataAcquisitionEngineUC;
import com.quasavio.kanaha.datacentermodel.DcmObject;
import com.quasavio.kanaha.datacentermodel.Nic;
import com.quasavio.kanaha.datacentermodel.Server;
import com.quasavio.kanaha.datacentermodel.SwitchPort;
import com.quasavio.kanaha.util.exception.ErrorCode;
import com.quasavio.kanaha.util.snmp.SNMPException;
import com.quasavio.kanaha.util.snmp.SNMPHelper;
import com.quasavio.kanaha.util.snmp.SNMPValue;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

import jmgmt.asn1.OID;
import jmgmt.snmp.io.SnmpException;
import jmgmt.snmp.io.Varbind;

public class NetworkBandwidthUtilizationDriver extends SnmpDriver implements ServerDriver {
	
    public static final String IBM_COPYRIGHT = (""
        + "Licensed Materials"
        + " - Property of IBM\n"
        + "5724-F75\n"
        + "(C) Copyright IBM Corp.  2003\n"
        + "All Rights Reserved\n"
        + "US Government Users Restricted Rights -Use, duplication or \n"
        + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.");
	
	/**
	 * Converts ifSpeed, which counts bits per second, into octets per second.
	 */
	private static final int BITS_PER_OCTET = 8;
	private static final OID MIB2_INTERFACES_ifTable_ifSpeed = new OID("1.3.6.1.2.1.2.2.1.5");
	private static final OID MIB2_INTERFACES_ifTable_ifPhysAddress = new OID("1.3.6.1.2.1.2.2.1.6");	
	private static final OID MIB2_INTERFACES_ifTable_ifInOctets  = new OID("1.3.6.1.2.1.2.2.1.10");
	private static final OID MIB2_INTERFACES_ifTable_ifOutOctets = new OID("1.3.6.1.2.1.2.2.1.16");

	/**
	 * Positions in oids, in the polled values and in lastOctets; getValue takes the same index.
	 */
	private static final int OIDIDX_ifInOctets    = 0;
	private static final int OIDIDX_ifOutOctets   = 1;
	private static final int OIDIDX_MAX           = OIDIDX_ifOutOctets;
	
	/**
	 * Filled by setContext with the two instance OIDs in index order, then passed to bind.
	 */
	private String[] oids = new String[OIDIDX_MAX + 1];

	/**
	 * Counter readings from the previous poll, kept as the baseline for the next delta;
	 * lastTimeStamp is the wall-clock time of that poll.
	 */
	private long lastOctets[] = new long[OIDIDX_MAX + 1];
	private long lastTimeStamp = 0;
	/**
	 * Set on each setContext; e.g. an ifSpeed of 100,000,000 bits/sec gives 12,500,000 octets/sec.
	 */
	private double ifSpeedOctets = 0;	// Octets/sec

	// Scaling factor applied to the measured utilization (60% reads as 100%)
	private static final double BANDWIDTH_SCALING_FACTOR = 100.0 / 60; 
	
	/**
	 * True only after a doPoll whose capacity for the interval was positive; cleared by
	 * preparePoll.
	 */
	private boolean bandwidthUtilizationAvailable = false;
	private double bandwidthUtilization = 0;

	public NetworkBandwidthUtilizationDriver() throws DriverException {
	}

	public NetworkBandwidthUtilizationDriver(SnmpDriver driver) {
		super(driver);
	}

	/**
	 * @see Driver#cloneInstance()
	 */
	public Driver cloneInstance() {
		// The clone shares the SNMP peer, connection and bound OIDs through the SnmpDriver copy
		// constructor, but starts with zero baselines and zero ifSpeed, because this class's
		// fields are not copied.
		return new NetworkBandwidthUtilizationDriver(this);
	}
	
	/**
	 * @see Driver#setConfig(Map)
	 */
	public void setConfig(Map props) {
		super.setConfig(props);		
	}

	/**
	 * @see Driver#setContext(MetricContext, DataAcquisitionEngineUC)
	 */
	public void setContext(MetricContext context, DataAcquisitionEngineUC dcm) throws DriverException {
		super.setContext(context, dcm);
		try {
			DcmObject server = context.getDcmObject();
			// The VLAN comes from the cluster the server belongs to.
			Integer vlanId = findTargetVlan(dcm, server.getId());
			// The peer address must be set before queryIfIndex and queryIfSpeedOctets, because
			// both talk to it.
			setIPAddress(dcm.findManagementIpaddress(server.getId()));
			String macaddress = getTargetMacaddress(dcm,dcm.findNicsBySystemId(server.getId()), vlanId);
			// getTargetMacaddress returns null if no NIC's switch port is on the VLAN.
			if (macaddress == null)
				throw new DriverException(context, ErrorCode.daeInvalidConfig);
			int ifIndex = queryIfIndex(macaddress);
			ifSpeedOctets = queryIfSpeedOctets(ifIndex);
			if (log.isDebugEnabled())
			    log.debug(context.toString() + " ifIndex = " + ifIndex + " ifSpeed (octets/sec) " + ifSpeedOctets);
			
			// Appending ifIndex selects this interface's row; e.g. ifIndex 3 gives
			// 1.3.6.1.2.1.2.2.1.10.3.
			setIfInOctetsOID(MIB2_INTERFACES_ifTable_ifInOctets.index(ifIndex));
			setIfOutOctetsOID(MIB2_INTERFACES_ifTable_ifOutOctets.index(ifIndex));
			bind(oids);
			
		} catch (SNMPException e) {
			// Each of the three SNMP and I/O failures is wrapped in a DriverException tied to this
			// context.
			throw new DriverException(context, e);
		} catch (SnmpException e) {
			throw new DriverException(context, e);
		} catch (IOException e) {
			throw new DriverException(context, e);
		}
	}
				
	/**
	 * Returns the scaled bandwidth utilization of the last poll, not a CPU figure; throws
	 * NoSuchElementException if preparePoll has run since, or if the last doPoll had no positive
	 * capacity.
	 */
	public double getCpuUtilization() {
	    
	    if (bandwidthUtilizationAvailable)
		    return bandwidthUtilization;
	    else
	    	throw new NoSuchElementException();
	}
	
    /**
     * @see SnmpDriver#preparePoll()
     */
	public void preparePoll() {
		super.preparePoll();
		bandwidthUtilizationAvailable = false;
	}
    /**
     * @see SnmpDriver#doPoll()
     */
	public void doPoll() throws DriverException {
		// Fetches the two counters; if that throws, the baselines and timestamp are left as they
		// were.
		super.doPoll();
		
		// Octets since the last poll, the larger of inbound and outbound; the 32-bit counters'
		// deltas are taken modulo 2^32, so a counter that wraps still gives its growth
		double octets = Math.max((getValue(OIDIDX_ifInOctets)  - lastOctets[OIDIDX_ifInOctets]) & 0xFFFFFFFFL,
									   (getValue(OIDIDX_ifOutOctets) - lastOctets[OIDIDX_ifOutOctets]) & 0xFFFFFFFFL);
		// Example of a wrap: a previous reading of 4,294,967,000 and a current one of 500 give
		// (500 - 4,294,967,000) & 0xFFFFFFFF = 796 octets.
		long timeStamp = System.currentTimeMillis();
                // This is the most the link can carry in the elapsed time. For example, 12,500,000
                // octets/sec over 5000 ms gives 62,500,000 octets. With ifSpeed 0, or no time
                // elapsed, there is no utilization to report.
                double maxOctets = ifSpeedOctets * (timeStamp - lastTimeStamp)/1000;
		
		// Example: 31,250,000 octets against 62,500,000 gives 0.5, which the scaling factor raises
		// to about 0.833.
		bandwidthUtilization = octets / maxOctets;
		// When maxOctets is 0 the quotient is NaN or infinite, so availability depends on the
		// capacity rather than on the quotient.
		bandwidthUtilizationAvailable = (maxOctets > 0);
		bandwidthUtilization *= BANDWIDTH_SCALING_FACTOR;
		
		log.debug(getContext().toString() + " utilization " + bandwidthUtilization);
		
		// The current readings become the next poll's baseline, whether or not a value was
		// available.
		lastTimeStamp = timeStamp;
		lastOctets[OIDIDX_ifInOctets]  = getValue(OIDIDX_ifInOctets);
		lastOctets[OIDIDX_ifOutOctets] = getValue(OIDIDX_ifOutOctets);				
	}

	/**
	 * Expects the server and its cluster to exist in the model; the VLAN id is boxed so it can be
	 * compared with each switch port's VLAN id.
	 */
	private Integer findTargetVlan(DataAcquisitionEngineUC dcm, int serverId) {
		Server server = dcm.findServer(serverId);
		Cluster cluster = dcm.findCluster(server.getClusterId());
		return new Integer(cluster.getVlanId());
	}
	
	private void setIfOutOctetsOID(OID oid) {
		oids[OIDIDX_ifOutOctets] = oid.toString();		
	}
	private void setIfInOctetsOID(OID oid) {
		oids[OIDIDX_ifInOctets] = oid.toString();		
	}

	/**
	 * Returns the MAC of the first NIC, in the collection's iteration order, whose switch port is
	 * on vlanId; Integer.equals matches only an equal Integer.
	 */
	private String getTargetMacaddress(DataAcquisitionEngineUC dcm, Collection nics, Integer vlanId) {
		for (Iterator nicIter=nics.iterator(); nicIter.hasNext(); ) {
			Nic nic = (Nic)nicIter.next();
			SwitchPort port = dcm.findSwitchPortByNic(nic.getId());
			if (vlanId.equals(port.getVlanId()))
				return nic.getMacaddress();
		}
		return null;
	}
	
	/**
	 * Walks the ifPhysAddress column and returns the interface index of the first row whose
	 * address bytes equal the MAC; if no row matches, throws a DriverException carrying the MAC.
	 */
	private int queryIfIndex(String macaddress) throws SNMPException, DriverException {
		SNMPValue[] physAddrs = SNMPHelper.doWalkRequest(getIPAddress(), getCommunityName(), MIB2_INTERFACES_ifTable_ifPhysAddress.toString());
		for (int i=0; i<physAddrs.length; i++) {
			if (isSamePhysAddress(physAddrs[i], macaddress))
				return getOidIndex(physAddrs[i].getOID());
		}
		throw new DriverException(ErrorCode.daeDriverException, new String[] {macaddress});
	}
	
	/**
	 * The interface index is the last sub-identifier of the row's OID, e.g. 3 for
	 * 1.3.6.1.2.1.2.2.1.6.3.
	 */
	private int getOidIndex(String str) {
		OID oid = new OID(str);
		return oid.getIntArray()[oid.getIntArray().length - 1];
	}
	
	/**
	 * Issues one GET for this interface's ifSpeed over the driver's connection and divides the
	 * bits-per-second value by 8.
	 */
	private double queryIfSpeedOctets(int index) throws SnmpException, IOException {
		OID oids[] = new OID[]{MIB2_INTERFACES_ifTable_ifSpeed.index(index)};
		Varbind varbinds[] = getSnmpConnection().getRequest(oids);
		return (double)varbinds[0].value.getLong() / BITS_PER_OCTET;
	}
	
	private boolean isSamePhysAddress(SNMPValue value, String address) {
		return Arrays.equals(value.getByteArrayValue(), parseMacaddress(address));		
	}
	
	/**
	 * Expects twelve hex digits without separators and ignores anything after them; e.g.
	 * "0a1b2c3d4e5f" gives 0x0a, 0x1b, 0x2c, 0x3d, 0x4e, 0x5f. A shorter string or a non-hex pair
	 * throws NumberFormatException.
	 */
	private byte[] parseMacaddress(String macaddress) {
		byte result[] = new byte[6];
		try {
			for (int i=0; i<result.length; i++) {
				String part = macaddress.substring(2*i, 2*(i+1));
				result[i] = (byte)Integer.parseInt(part, 16);
			}
		} catch (IndexOutOfBoundsException e) {
			throw new NumberFormatException("Cannot parse maccaddress "+macaddress);
		}
		return result;
	}

}
