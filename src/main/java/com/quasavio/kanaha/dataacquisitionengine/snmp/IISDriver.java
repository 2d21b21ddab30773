package com.quasavio.kanaha.dataacquisitionengine.snmp;

import com.quasavio.kanaha.dataacquisitionengine.ClusterDriver;
import com.quasavio.kanaha.dataacquisitionengine.Driver;
import com.quasavio.kanaha.dataacquisitionengine.DriverException;
import com.quasavio.kanaha.dataacquisitionengine.MetricContext;
import com.quasavio.kanaha.datacentermodel.DataAcquisitionEngineUC;
import com.quasavio.kanaha.datacentermodel.Server;

import java.util.NoSuchElementException;

/**
 * Connects to Microsoft IIS Web server to retrieve the arrival rate from it.
 */

public class IISDriver extends SnmpDriver implements ClusterDriver {

  static public final String IBM_COPYRIGHT = "Licensed Materials - Property of IBM\n" + "5724-F75\n"
      + "(C) Copyright IBM Corp.  2003\n" + "All Rights Reserved\n"
      + "US Government Users Restricted Rights -" + "Use, duplication or \n"
      + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

  /**
   * One fixed OID bound for every server; no per-instance index is added.
   */
  final private static String[] oids = { "1.3.6.1.4.1.311.1.1.3.1.1.18.1.22.16" };

  private static final int ARRIVAL_RATE = 0;

  // time is set to the time of the current poll, lastTime to the time of
  // the poll that gave lastHitCount.
  private long time;

  private long lastTime;

  private long lastHitCount;

  private double arrivalRate;

  /**
   * Constructor
   * 
   * @throws DriverException
   */
  public IISDriver() throws DriverException {
  }

  private IISDriver(IISDriver other) {
    super(other);
  }

  public void setContext(MetricContext context, DataAcquisitionEngineUC dcm) throws DriverException {
    super.setContext(context, dcm);

    // context.dcmObject should have been set to the Server.
    Server server = (Server) context.getDcmObject();

    // Use the management IP address of the server.
    setIPAddress(dcm.findManagementIpaddress(server.getId()));

    bind(oids);
  }

  public Driver cloneInstance() {
    return new IISDriver(this);
  }

  public void doPoll() throws DriverException {
    // lastTime moves with lastHitCount; on the first poll it is 0, so the delta spans the whole
    // epoch.
    time = System.currentTimeMillis();

    super.doPoll();
    calcArrivalRate();
  }

  /**
   * Number of requests per second arriving at the Web server.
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
   * No first-poll guard: the first rate divides the full hit count by the time since the epoch,
   * giving a value near zero.
   */
  private void calcArrivalRate() {
    if (isValueRetrieved(ARRIVAL_RATE)) {
      long hitCount = getValue(ARRIVAL_RATE);

      // Calculate the difference in hit count over last two polls.
      double hitDelta = hitCount - lastHitCount;
      double timeDelta = time - lastTime;

      lastHitCount = hitCount;
      lastTime = time;

      // Example: 300 new hits over 6000 ms gives 50 requests per second.
      arrivalRate = (1000 * hitDelta / timeDelta);
    }
  }

}
