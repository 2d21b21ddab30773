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

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Connects to BigIp (F5) load balancer to retrieve statistics from it.
 */

public class BigIpDriver extends SnmpDriver implements ClusterDriver {

  static public final String IBM_COPYRIGHT = "Licensed Materials - Property of IBM\n" + "5724-F75\n"
      + "(C) Copyright IBM Corp.  2003\n" + "All Rights Reserved\n"
      + "US Government Users Restricted Rights -" + "Use, duplication or \n"
      + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

  private String[] oids = null;

  private static final int ARRIVAL_RATE = 0;

  // time is set to the time of the current poll, lastTime to the time of
  // the poll that gave lastHitCount.
  private long time = 0;

  private long lastTime = 0;

  private long lastHitCount = 0;

  private long pollCount = 0; // Number of polls that got the hit count.

  private double arrivalRate = 0;

  /**
   * Constructor
   * 
   * @throws DriverException
   */
  public BigIpDriver() throws DriverException {
  }

  private BigIpDriver(BigIpDriver other) {
    super(other);
    // Only the bound OIDs are copied; the rate history of the clone starts at zero.
    this.oids = other.oids;
  }

  public void setContext(MetricContext context, DataAcquisitionEngineUC dcm) throws DriverException {
    super.setContext(context, dcm);

    Cluster cluster = dcm.findCluster(context.getId());

    String virtualIPAddress = null;
    // Only the first virtual IP is used; with none the cluster has no row on the load balancer.
    Collection virtualIPs = dcm.findVirtualIpsByClusterId(cluster.getId());
    if (virtualIPs != null) {
      Iterator iterVirtualIP = virtualIPs.iterator();
      if (iterVirtualIP.hasNext()) {
        VirtualIp virtualIP = (VirtualIp) iterVirtualIP.next();
        virtualIPAddress = virtualIP.getVirtualIpAddress();
      }
    }

    // context.dcmObject should have been set to the LoadBalancer.
    LoadBalancer loadBalancer = (LoadBalancer) context.getDcmObject();
    if (loadBalancer == null) {
      throw new DriverException(context, ErrorCode.daeInvalidConfig);
    }

    // Use the management IP address of the load balancer.
    setIPAddress(dcm.findManagementIpaddress(loadBalancer.getId()));
    if (virtualIPAddress == null) {
      String[] params = { context.toString(), loadBalancer.getObjectId().toString() };
      throw new DriverException(ErrorCode.daeNoSuchClusterOnLoadBalancer, params);
    }

    // The virtual IP's dotted form is appended as the row index, e.g. "...14.10.0.0.5" for
    // 10.0.0.5.
    oids = new String[] { "1.3.6.1.4.1.3375.1.1.2.2.1.14." + virtualIPAddress };
    bind(oids);
  }

  public Driver cloneInstance() {
    return new BigIpDriver(this);
  }

  public void doPoll() throws DriverException {
    // lastTime moves with lastHitCount, so timeDelta covers every polling interval since the
    // poll that gave it.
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
      // A negative hitDelta, such as after a counter reset, gives a negative rate; it is not
      // filtered here.
      double timeDelta = time - lastTime;

      lastHitCount = hitCount;
      lastTime = time;

      arrivalRate = (1000 * hitDelta / timeDelta);
    }
  }

}
