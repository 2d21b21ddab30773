package com.quasavio.kanaha.dataacquisitionengine.snmp;

import com.quasavio.kanaha.dataacquisitionengine.Driver;
import com.quasavio.kanaha.dataacquisitionengine.DriverException;
import com.quasavio.kanaha.dataacquisitionengine.MetricContext;
import com.quasavio.kanaha.dataacquisitionengine.ServerDriver;
import com.quasavio.kanaha.datacentermodel.DataAcquisitionEngineUC;
import com.quasavio.kanaha.datacentermodel.Server;

import java.util.NoSuchElementException;

/**
 * This class is used to retrieve measured metrics from an AIX server.
 */
public class AIXDriver extends SnmpDriver implements ServerDriver {
    /**
     * @exclude
     */
    public final static String IBM_COPYRIGHT =
        "Licensed Materials - Property of ExampleCo\n"
            + "5724-F75\n"
            + "(C) Copyright ExampleCo  2003\n"
            + "All Rights Reserved\n"
            + "US Government Users Restricted Rights -Use, duplication or \n"
            + "disclosure restricted by GSA ADP Schedule Contract with ExampleCo";

    /**
     * Holds a single OID, so index 0 is the only valid slot for getValue and isValueRetrieved.
     */
    private static final String[] oids =
        new String[] {
            "1.3.6.1.4.1.2.6.191.1.2.1.0" };
    //Must match the position in the oids array.
    private static final int LOAD_PERCENTAGE = 0;

    //The calculated CPU utilization. [0. - 1.]
    private double cpuUtilization;

    //true if the CPU utilization value has been measured.  It
    //remains false until it reports the first time.
    private boolean cpuUtilizationAvailable;

    /**
     * Constructor method.
     * 
     * @throws DriverException
     */
    public AIXDriver() throws DriverException {
        // Binds the fixed OID list at construction, so a driver made with the public constructor
        // can poll before any context is set.
        bind(oids);
    }

    /**
     * Copy constructor method.
     * 
     * @param other
     */
    private AIXDriver(AIXDriver other) {
        // The copy does not carry cpuUtilization or the availability flag, so a clone reports
        // nothing until its own first poll.
        super(other);
    }

    /**
     * Reinitializes the driver to work with a new context.
     * 
     * @param context a <code>MetricContext</code> object.
     * @param dcm a <code>DataAcquisitionEngineUC</code> object.
     * @see com.quasavio.kanaha.dataacquisitionengine.Driver#setContext(MetricContext, DataAcquisitionEngineUC)
     */
    public void setContext(MetricContext context,
                           DataAcquisitionEngineUC dcm) throws DriverException {

        super.setContext(context, dcm);

        //Set the ip address to the management address.
        Server server = (Server) context.getDcmObject();
        // Polls go to the server's management address, not any other address it may have.
        setIPAddress(dcm.findManagementIpaddress(server.getId()));

        // Binds again after the context change so the OID list applies to the new address.
        bind(oids);
    }

    /**
     * Creates a new instance of this driver.
     * 
     * @see com.quasavio.kanaha.dataacquisitionengine.Driver#cloneInstance()
     */
    public Driver cloneInstance() {
        return new AIXDriver(this);
    }

    /**
     * Clears out the access of the most recent poll.
     * 
     * @see com.quasavio.kanaha.dataacquisitionengine.snmp.SnmpDriver#preparePoll()
     */
    public void preparePoll() {
        // Clears availability before each poll so getCpuUtilization never returns a value from an
        // earlier poll.
        super.preparePoll();

        cpuUtilizationAvailable = false;
    }

    /**
     * Processes the measured metrics.
     * 
     * @throws DriverException
     * @see com.quasavio.kanaha.dataacquisitionengine.snmp.SnmpDriver#doPoll()
     */
    public void doPoll() throws DriverException {

        // The base poll must run first; calcCpuUtilization reads the values it retrieves.
        super.doPoll();

        calcCpuUtilization();
    }

    /**
     * Returns the calculated CPU utilization.
     * 
     * @return a <code>double</code> in the range [0. - 1.] representing
     *      the CPU utilization of the Context that is being monitored.
     * @throws NoSuchElementException Thrown if the CPU utilization has not
     *      been initialized (i.e. nothing has been measured).
     * @see com.quasavio.kanaha.dataacquisitionengine.ServerDriver#getCpuUtilization()
     */
    public double getCpuUtilization() throws NoSuchElementException {
        // Between preparePoll and doPoll this throws, since the flag was cleared.
        if (cpuUtilizationAvailable) {
            return cpuUtilization;
        } else {
            throw new NoSuchElementException();
        }
    }

    //Calculates the CPU utilization from measured results.
    private void calcCpuUtilization() {

        //The load is reported as a percentage.
        if (this.isValueRetrieved(LOAD_PERCENTAGE)) {
            // The load arrives as a whole percentage, for example 37 becomes 0.37.
            long load = this.getValue(LOAD_PERCENTAGE);
            cpuUtilization = load / 100.;
            cpuUtilizationAvailable = true;
        } else {
            // If the host does not respond, report 0 instead of
            // leaving the value unavailable.
            cpuUtilization = 0;
            // An unanswered poll still marks the value available, so callers see 0 rather than an
            // exception after any completed doPoll.
            cpuUtilizationAvailable = true;
        }
    }

}
