/*
 * Polls four CPU time counters (user, nice, system, idle) from a Linux server over SNMP and turns
 * their change since the previous poll into a CPU utilization fraction between 0 and 1. setContext
 * points the driver at the server's management address and binds the counter OIDs. preparePoll
 * clears the availability flag, and doPoll fetches values through the superclass and then computes
 * utilization from deltas kept in instance fields. getCpuUtilization returns the last computed
 * value and throws while the flag is cleared.
 */
package com.quasavio.kanaha.dataacquisitionengine.snmp;

import com.quasavio.kanaha.dataacquisitionengine.Driver;
import com.quasavio.kanaha.dataacquisitionengine.DriverException;
import com.quasavio.kanaha.dataacquisitionengine.MetricContext;
import com.quasavio.kanaha.dataacquisitionengine.ServerDriver;
import com.quasavio.kanaha.datacentermodel.DataAcquisitionEngineUC;
import com.quasavio.kanaha.datacentermodel.Server;

import java.util.NoSuchElementException;

/**
 * Connects to a linux server to poll run-time statistics from it. It gets information about CPU utilization.
 */

public class LinuxDriver extends SnmpDriver implements ServerDriver {

  static public final String IBM_COPYRIGHT = "Licensed Materials - Property of IBM\n" + "5724-F75\n"
      + "(C) Copyright IBM Corp.  2003\n" + "All Rights Reserved\n"
      + "US Government Users Restricted Rights -" + "Use, duplication or \n"
      + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

  /**
   * The order here must match the index constants USERTIME through IDLETIME, which getValue uses
   * as positions.
   */
  private static final String[] oids = { "1.3.6.1.4.1.2021.11.50.0", // User CPU
      "1.3.6.1.4.1.2021.11.51.0", // NiceMode CPU
      "1.3.6.1.4.1.2021.11.52.0", // System CPU
      "1.3.6.1.4.1.2021.11.53.0" // Idle CPU
  };

  private static final int USERTIME = 0;

  private static final int NICEMODETIME = 1;

  private static final int SYSTEMTIME = 2;

  private static final int IDLETIME = 3;

  /**
   * Counter values from the previous poll; they start at 0, so the first delta covers everything
   * counted before the first poll.
   */
  private long last_usertime = 0, last_nicemodetime = 0, last_systemtime = 0, last_idletime = 0;

  /**
   * Deltas from the previous interval, reused in place of fresh ones when a counter wrap is
   * detected.
   */
  private double[] lastDiff = { 0.0, 0.0, 0.0, 0.0 };

  private double cpuUtilization;

  private boolean cpuUtilizationAvailable;

  /**
   * Constructor
   * 
   * @throws DriverException
   */
  public LinuxDriver() throws DriverException {
    bind(oids);
  }

  /**
   * Used by cloneInstance; the per-poll fields are not copied, so a clone starts its deltas from
   * zero.
   */
  private LinuxDriver(LinuxDriver other) {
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
    return new LinuxDriver(this);
  }

  public void preparePoll() {
    super.preparePoll();
    // Cleared before each poll so that, if doPoll never completes, getCpuUtilization throws
    // instead of returning a stale value.
    cpuUtilizationAvailable = false;
  }

  public void doPoll() throws DriverException {
    super.doPoll();
    calcCpuUtilization();
  }

  public double getCpuUtilization() throws NoSuchElementException {
    if (cpuUtilizationAvailable)
      return cpuUtilization;
    else
      throw new NoSuchElementException();
  }

  private void calcCpuUtilization() {
    if (isValueRetrieved(USERTIME) && isValueRetrieved(NICEMODETIME) && isValueRetrieved(SYSTEMTIME)
        && isValueRetrieved(IDLETIME)) {
      long usertime = getValue(USERTIME);
      long nicemodetime = getValue(NICEMODETIME);
      long systemtime = getValue(SYSTEMTIME);
      long idletime = getValue(IDLETIME);

      // counters can wrap
      double[] diff = new double[4];
      // A wrap is detected when any counter drops; then all four deltas repeat the previous
      // interval's values.
      boolean wrap = usertime < last_usertime || nicemodetime < last_nicemodetime
          || systemtime < last_systemtime || idletime < last_idletime;
      diff[0] = wrap ? lastDiff[0] : usertime - last_usertime;
      diff[1] = wrap ? lastDiff[1] : nicemodetime - last_nicemodetime;
      diff[2] = wrap ? lastDiff[2] : systemtime - last_systemtime;
      diff[3] = wrap ? lastDiff[3] : idletime - last_idletime;

      // For example, deltas of user 30, nice 0, system 20 and idle 50 give used 50 and total 100,
      // so utilization is 0.5.
      double usedTime = diff[0] + diff[1] + diff[2];
      double totalTime = diff[0] + diff[1] + diff[2] + diff[3];

      last_usertime = usertime;
      last_nicemodetime = nicemodetime;
      last_systemtime = systemtime;
      last_idletime = idletime;

      lastDiff[0] = diff[0];
      lastDiff[1] = diff[1];
      lastDiff[2] = diff[2];
      lastDiff[3] = diff[3];

      // A zero total, when no ticks passed since the last poll, reports 0 instead of dividing by
      // zero.
      cpuUtilization = totalTime == 0.0 ? 0.0 : usedTime / totalTime;
      cpuUtilizationAvailable = true;
    } else {
      // one or more times are missing
      cpuUtilization = 0.0;
      cpuUtilizationAvailable = true;
    }
  }

}
