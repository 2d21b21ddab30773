package com.quasavio.kanaha.dataacquisitionengine.snmp;

import com.quasavio.kanaha.dataacquisitionengine.ClusterDriver;
import com.quasavio.kanaha.dataacquisitionengine.Driver;
import com.quasavio.kanaha.dataacquisitionengine.DriverException;
import com.quasavio.kanaha.dataacquisitionengine.MetricContext;
import com.quasavio.kanaha.datacentermodel.Cluster;
import com.quasavio.kanaha.datacentermodel.DataAcquisitionEngineUC;
import com.quasavio.kanaha.datacentermodel.LoadBalancer;
import com.quasavio.kanaha.datacentermodel.VirtualIp;
import com.quasavio.kanaha.util.exception.ErrorCode;
import com.quasavio.kanaha.util.snmp.SNMPHelper;
import com.quasavio.kanaha.util.snmp.SNMPValue;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Connects to an ArrowPoint load balancer to poll run-time statistics from
 * it.
 */

public class ArrowpointDriver extends SnmpDriver implements ClusterDriver {

  static public final String IBM_COPYRIGHT = "Licensed Materials - Property of IBM\n" + "5724-F75\n"
      + "(C) Copyright IBM Corp.  2003\n" + "All Rights Reserved\n"
      + "US Government Users Restricted Rights -" + "Use, duplication or \n"
      + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

  private String[] oids = null;

  private static final int ARRIVAL_RATE = 0;

  // time is set to the time of the current poll, lastTime to the time of
  // the poll that gave lastHitCount.
  private long time;

  private long lastTime;

  private long lastHitCount;

  private long pollCount = 0; // Number of polls that got the hit count.

  private double arrivalRate;

  private String ownerAndContent = null;

  /**
   * Constructor
   * 
   * @throws DriverException
   */
  public ArrowpointDriver() throws DriverException {
  }

  /**
   * Copies the resolved OID suffix and bound OIDs so a clone can poll without rerunning the walk
   * in setContext; poll history (times, hit count, rate) starts fresh.
   */
  private ArrowpointDriver(ArrowpointDriver other) {
    super(other);
    this.ownerAndContent = other.ownerAndContent;
    this.oids = other.oids;
  }

  public void setContext(MetricContext context, DataAcquisitionEngineUC dcm) throws DriverException {
    super.setContext(context, dcm);

    Cluster cluster = dcm.findCluster(context.getId());

    // context.dcmObject should have been set to the LoadBalancer.
    LoadBalancer loadBalancer = (LoadBalancer) context.getDcmObject();

    if (loadBalancer == null) {
      throw new DriverException(context, ErrorCode.daeInvalidConfig);
    }

    // Use the management IP address of the load balancer.
    setIPAddress(dcm.findManagementIpaddress(loadBalancer.getId()));

    // Virtual IP
    String virtualIPAddress = null;
    // Only the first virtual IP of the cluster is used; with none, virtualIPAddress stays null and
    // the walk runs with a null filter.
    Collection virtualIPs = dcm.findVirtualIpsByClusterId(cluster.getId());
    if (virtualIPs != null) {
      Iterator iterVirtualIP = virtualIPs.iterator();
      if (iterVirtualIP.hasNext()) {
        VirtualIp virtualIP = (VirtualIp) iterVirtualIP.next();
        virtualIPAddress = virtualIP.getVirtualIpAddress();
      }
    }

    String stringOID = ".1.3.6.1.4.1.2467.1.16.4.1.4";
    SNMPValue[] snmpResponse;
    try {
      // The walk lists one row per virtual server; each row's value is compared below with the
      // cluster's virtual IP to find its index.
      snmpResponse = SNMPHelper
          .doWalkRequest(this.getIPAddress(), this.getSnmpReadCommunity(), stringOID, virtualIPAddress);
    } catch (Throwable ex) {
      throw new DriverException(context, ex);
    }

    // An empty walk means the load balancer reports no entries, so the cluster cannot be matched
    // on it.
    if ((snmpResponse == null) || (snmpResponse.length == 0)) {
      String[] params = { context.toString(), loadBalancer.getObjectId().toString() };
      throw new DriverException(ErrorCode.daeNoSuchClusterOnLoadBalancer, params);
    }

    for (int iVIP = 0; iVIP < snmpResponse.length; iVIP++) {
      // When the cluster has no virtual IP, virtualIPAddress is still null here and no row matches.
      if (snmpResponse[iVIP].getStringValue().equals(virtualIPAddress)) {
        // Get the suffix of OID: ownerAndContent.
        ownerAndContent = snmpResponse[iVIP].getOID().substring(stringOID.length());
        break;
      }
    }

    // No row matched the virtual IP, so there is nothing to bind and setup fails instead of
    // polling an empty OID.
    if (ownerAndContent == null || ownerAndContent.length() == 0) {
      String[] params = { context.toString(), loadBalancer.getObjectId().toString() };
      throw new DriverException(ErrorCode.daeNoSuchClusterOnLoadBalancer, params);
    }

    // Same table row as the walk, column 18 instead of column 4; the suffix keeps its leading dot,
    // so none is added here.
    oids = new String[] { "1.3.6.1.4.1.2467.1.16.4.1.18" + ownerAndContent };
    bind(oids);
  }

  public Driver cloneInstance() {
    return new ArrowpointDriver(this);
  }

  public void doPoll() throws DriverException {
    // lastTime moves with lastHitCount, so the rate divides by the real interval since the poll
    // that gave it.
    time = System.currentTimeMillis();

    super.doPoll();
    calculateArrivalRate();
  }

  /**
   * Number of requests per second arriving at the load balancer.
   */
  public double getArrivalRate() throws NoSuchElementException {
    if (isValueRetrieved(ARRIVAL_RATE)) {
      return arrivalRate;
    }
    throw new NoSuchElementException();
  }

  public double getResponseTime() throws NoSuchElementException {
    throw new NoSuchElementException();
  }

  /**
   * Rate = 1000 * hits / milliseconds. Example: 500 more hits over 10000 ms gives 50 requests per
   * second.
   */
  private void calculateArrivalRate() {
    if (isValueRetrieved(ARRIVAL_RATE)) {
      long hitCount = getValue(ARRIVAL_RATE);

      // For the first two polls that get it (pollCount 0 and 1), only remember
      // the hit count and report an arrival rate of zero.
      if (pollCount++ <= 1) {
        lastHitCount = hitCount;
        lastTime = time;
        arrivalRate = 0;
        return;
      }

      // Calculate the difference in hit count over last two polls.
      double hitDelta = hitCount - lastHitCount;
      // Both times come from System.currentTimeMillis, so a zero interval yields Infinity or NaN
      // rather than an exception.
      double timeDelta = time - lastTime;

      lastHitCount = hitCount;
      lastTime = time;

      arrivalRate = (1000 * hitDelta / timeDelta);
    }
  }

}
