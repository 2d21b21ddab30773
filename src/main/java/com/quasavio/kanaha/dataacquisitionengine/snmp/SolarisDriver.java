/*
 * Measures a host's CPU utilization from four SNMP time counters, bound in the order user, nice,
 * system and idle. Each doPoll fetches them, and calcCpuUtilization turns their growth since the
 * previous poll into the busy share of all elapsed time. If anything in that path throws, doPoll
 * runs sar over ssh against the same address and derives the figure from sar's idle column.
 * preparePoll clears the result, and getCpuUtilization throws NoSuchElementException until a poll
 * has produced one.
 */
package com.quasavio.kanaha.dataacquisitionengine.snmp;

import com.quasavio.kanaha.dataacquisitionengine.Driver;
import com.quasavio.kanaha.dataacquisitionengine.DriverException;
import com.quasavio.kanaha.dataacquisitionengine.MetricContext;
import com.quasavio.kanaha.dataacquisitionengine.ServerDriver;
import com.quasavio.kanaha.datacentermodel.DataAcquisitionEngineUC;
import com.quasavio.kanaha.datacentermodel.Server;
import com.quasavio.kanaha.util.ShellCommandException;
import com.quasavio.kanaha.util.ShellCommandHelper;
import com.quasavio.kanaha.util.exception.ErrorCode;
import com.quasavio.kanaha.util.exception.TimeOutException;

import java.util.NoSuchElementException;


public class SolarisDriver extends SnmpDriver implements ServerDriver {

    public static final String IBM_COPYRIGHT = (""
        + "Licensed Materials"
        + " - Property of IBM\n"
        + "5724-F75\n"
        + "(C) Copyright IBM Corp.  2003\n"
        + "All Rights Reserved\n"
        + "US Government Users Restricted Rights -Use, duplication or \n"
        + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.");
    
	/**
	 * The order of these entries fixes the index constants below.
	 */
	private static final String[]oids = {
	/*
DERIVED: processor.usertime     .iso.org.dod.internet.private.enterprises.sun.mibext.kernel.processor-group.processorTable.prEntry.processor-system-times.usertime
DERIVED: processor.nicemodetime         .iso.org.dod.internet.private.enterprises.sun.mibext.kernel.processor-group.processorTable.prEntry.processor-system-times.nicemodetime
DERIVED: processor.systemtime   	.iso.org.dod.internet.private.enterprises.sun.mibext.kernel.processor-group.processorTable.prEntry.processor-system-times.systemtime
DERIVED: processor.idletime     	.iso.org.dod.internet.private.enterprises.sun.mibext.kernel.processor-group.processorTable.prEntry.processor-system-times.idletime
	*/

		"1.3.6.1.4.1.42.3.13.1.0", 
		"1.3.6.1.4.1.42.3.13.2.0",
		"1.3.6.1.4.1.42.3.13.3.0",
		"1.3.6.1.4.1.42.3.13.4.0"
	};

	/**
	 * Position of each counter in oids, in the polled values and in the diff and lastDiff arrays.
	 */
	private static final int     USERTIME = 0;
	private static final int     NICEMODETIME = 1;
	private static final int     SYSTEMTIME = 2;
	private static final int     IDLETIME = 3;
	
	// keep the last values obtained to avoid counters rolling over
	
	private long  last_usertime = 0;
	/**
	 * Counter readings from the previous poll. Because all of them start at 0, the first delta is
	 * each counter's full value.
	 */
	private long  last_nicemodetime = 0;
	private long  last_systemtime = 0;
	private long  last_idletime = 0;
	
	// avoid weirdness if numbers roll over
	// even though this could completely
	// break numbers averages.

	private double[] lastDiff = {0,0,0,0};
	
	/**
	 * A fraction of busy time, e.g. 0.4 for 40%.
	 */
	private double cpuUtilization;
	private boolean cpuUtilizationAvailable;
	
	/**
	 * Binds the OIDs at construction; setContext binds them again.
	 */
	public SolarisDriver() throws DriverException {
		bind(oids);
	}

	/**
	 * Shares the peer, connection and bound OIDs through SnmpDriver, but the counter baselines and
	 * lastDiff start afresh.
	 */
	private SolarisDriver(SolarisDriver driver) {
		super(driver);
	}
	
	/**
	 * @see Driver#setContext(MetricContext, DataAcquisitionEngineUC)
	 */
	public void setContext(MetricContext context, DataAcquisitionEngineUC dcm) throws DriverException {
		super.setContext(context, dcm);
		Server server = (Server)context.getDcmObject();
		// The agent is reached through the server's management IP; the ssh fallback uses the same
		// address.
		setIPAddress(dcm.findManagementIpaddress(server.getId()));
		bind(oids);
	}
				
	/**
	 * @see Driver#cloneInstance()
	 */
	public Driver cloneInstance() {
		return new SolarisDriver(this);
	}

	/**
	 * @see SnmpDriver#preparePoll()
	 */
	public void preparePoll() {
		super.preparePoll();
		cpuUtilizationAvailable = false;
	}
	/**
	 * @see SnmpDriver#doPoll()
	 */
	public void doPoll() throws DriverException {
		// Any exception, including a DriverException from the SNMP GET, is logged and handled by
		// the ssh fallback instead of propagating.
		try {
			super.doPoll();
			calcCpuUtilization();
		} catch (Exception ex) {
                        log.error(ex, ex);
                        
			log.debug("Switched to ssh");

			// Fall back to "sar -u 1 1" over ssh; the last column of its output is %idle.
			
			String command = "/usr/local/bin/ssh -l root " + getIPAddress() + " sar -u 1 1";
			ShellCommandHelper shellCommand = new ShellCommandHelper(command, 30000);
			String result;
			try {
				result = shellCommand.execute();
				
				// Output that is null or empty leaves cpuUtilizationAvailable false.
				if (result != null && result.length() > 0) {
					// Line breaks are removed from the last column below.
					int atSpace = result.lastIndexOf(' ');
					// At least two characters must follow the last space; e.g. output ending in "
					// 95" yields "95", and 95% idle becomes (100 - 95) / 100 = 0.05.
					if (atSpace > 0 && atSpace < result.length() -2) {
						String sCpuUtilization = result.substring(atSpace +1);
        	                                sCpuUtilization = sCpuUtilization.replace('\n',' ');
                	                        sCpuUtilization = sCpuUtilization.replace('\r',' ');
                        	                sCpuUtilization = sCpuUtilization.trim();
						// Text that is not an integer throws NumberFormatException, which the
						// catch blocks below do not handle, so it propagates out of doPoll.
						cpuUtilization = (new Integer(sCpuUtilization)).intValue();
						// cpuUtilization is a double, so the division keeps the fraction.
						cpuUtilization = (100 - cpuUtilization)/100;
						cpuUtilizationAvailable = true;
					}	
				}
			} catch (TimeOutException ex1) {
                                log.error(ex1, ex1);
				// Timeouts and command failures in the fallback surface as a DriverException
				// carrying the message.
				throw new DriverException(ErrorCode.unexpectedKanahaException, new String[] {ex1.getMessage()});
			} catch (ShellCommandException ex1) {
                                log.error(ex1, ex1);
				throw new DriverException(ErrorCode.unexpectedKanahaException, new String[] {ex1.getMessage()});
			}
		}
	}
	
	public double getCpuUtilization() throws NoSuchElementException {
		if (cpuUtilizationAvailable)
			return cpuUtilization;
		throw new NoSuchElementException();
	}
	
	/**
	 * Sets an available value on every call: 0 when any counter is missing from the poll,
	 * otherwise used time over total time. Example: deltas of user 30, nice 0, system 10 and idle
	 * 60 give 40 / 100 = 0.4.
	 */
	private void calcCpuUtilization() {
		
		if (isValueRetrieved(USERTIME) 
				&& isValueRetrieved(NICEMODETIME) 
				&& isValueRetrieved(SYSTEMTIME) 
				&& isValueRetrieved(IDLETIME)) {
			
			
			long usertime    = getValue(USERTIME);
			long nicemodetime= getValue(NICEMODETIME);
			long systemtime  = getValue(SYSTEMTIME);
			long idletime    = getValue(IDLETIME);
			
			double[] diff = new double[4];
			
			// A rollback is detected when any counter goes backwards; then all four deltas
			// repeat the previous poll's deltas.
			boolean rollback = usertime < last_usertime || nicemodetime < last_nicemodetime
					|| systemtime < last_systemtime || idletime < last_idletime;
			// Example: if idle falls from 1000 to 5, every delta repeats the previous poll's
			// delta, so the utilization repeats too.
			diff[0] = rollback ? lastDiff[0] : usertime         - last_usertime;
			diff[1] = rollback ? lastDiff[1] : nicemodetime - last_nicemodetime;
			diff[2] = rollback ? lastDiff[2] : systemtime   - last_systemtime;
			diff[3] = rollback ? lastDiff[3] : idletime     - last_idletime;
			
			double usedTime = diff[USERTIME] + diff[NICEMODETIME] + diff[SYSTEMTIME];
			double totalTime = (diff[USERTIME] + diff[NICEMODETIME] + diff[SYSTEMTIME] + diff[IDLETIME]);
			
			// The baselines advance even after a rollback, so the next poll measures from the new,
			// lower readings.
			last_usertime     = usertime;
			last_nicemodetime = nicemodetime;
			last_systemtime   = systemtime;
			last_idletime     = idletime;
			
			lastDiff[USERTIME]     = diff[USERTIME];
			lastDiff[NICEMODETIME] = diff[NICEMODETIME];
			lastDiff[SYSTEMTIME]   = diff[SYSTEMTIME];
			lastDiff[IDLETIME]     = diff[IDLETIME];

			// A total time of zero, as when no counter moved, reports 0 instead of dividing.
			cpuUtilization = (totalTime == 0) ? 0 : (usedTime / totalTime);
			cpuUtilizationAvailable = true;
		} else {
			cpuUtilization = 0;
			cpuUtilizationAvailable = true;
		}
		
	}
}
