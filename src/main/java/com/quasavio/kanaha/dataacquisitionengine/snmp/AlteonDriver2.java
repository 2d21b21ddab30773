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
 * Collects measurement data from an Alteon load balancer.
 */
public class AlteonDriver2 extends SnmpDriver implements ClusterDriver {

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
     * Stays null until setContext builds the single-OID array for the group index.
     */
    private String[] oids = null;

    //Must match the position in the oids array.
    private static final int ARRIVAL_RATE = 0;

    //The last time the data was polled.
    private long time;

    //The number of time this has been polled.
    private long pollCount = 0;

    //The arrival rate.  The number of hits per second.
    private double arrivalRate;

    /**
     * Constructor method.
     * 
     * @throws DriverException
     */
    public AlteonDriver2() throws DriverException {
    }

    /**
     * Copy constructor method.
     * 
     * @param other
     */
    private AlteonDriver2(AlteonDriver2 other) {
        // Rate state is not copied, so a clone starts counting polls from zero.
        super(other);

        oids = other.oids;
    }

    /**
     * Reinitializes the driver to work with a new context.
     * 
     * @param context a <code>MetricContext</code> instance.
     * @param dcm a <code>DataAcquisitionEngineUC</code>
     * @see com.quasavio.kanaha.dataacquisitionengine.Driver#setContext(MetricContext, DataAcquisitionEngineUC)
     */
    public void setContext(MetricContext context, DataAcquisitionEngineUC dcm)
        throws DriverException {

        super.setContext(context, dcm);

        //Load balancers will be bound through a cluster.
        Cluster cluster = dcm.findCluster(context.getId());
        // The cast requires the context's object to be a LoadBalancer.
        LoadBalancer loadBalancer = (LoadBalancer) context.getDcmObject();

        if (loadBalancer == null) {
            throw new DriverException(context, ErrorCode.daeInvalidConfig);
        }

        // Must be set before getRealGroupIndex, which queries this address.
        setIPAddress(dcm.findManagementIpaddress(loadBalancer.getId()));
        String virtualIPAddress = null;

        //Get the virtual IP address of the cluster.
        Collection virtualIPs = dcm.findVirtualIpsByClusterId(cluster.getId());
        // Only the first virtual IP of the cluster is used; a missing IP makes the lookup below
        // fail.
        if (virtualIPs != null) {
            Iterator iterVirtualIP = virtualIPs.iterator();
            if (iterVirtualIP.hasNext()) {
                VirtualIp virtualIP = (VirtualIp) iterVirtualIP.next();
                virtualIPAddress = virtualIP.getVirtualIpAddress();
            }
        }

        //Retrieve the group index.
        int groupIndex = getRealGroupIndex(loadBalancer, virtualIPAddress);

        // The device value at this OID is used directly as hits per second, with no delta taken.
        oids =
            new String[] {
                "1.3.6.1.4.1.1872.2.1.8.2.7.1.2." + groupIndex,
        };
        // Binding happens only after a successful lookup, so a failure keeps the old binding.
        bind(oids);
    }

    /**
     * Works out the Real group index for the Alteon Load Balancer.
     * 
     * @param loadBalancer
     * @param virtualIP
     * @return the group index
     * @throws DriverException
     */
    private int getRealGroupIndex(
        LoadBalancer loadBalancer,
        String virtualIP)
        throws DriverException {

        // Walk the virtual server table to find the row whose address
        // matches the virtual IP.  That row index selects the virtual
        // service, and the virtual service row holds the Real Group Index.

        String stringOID = ".1.3.6.1.4.1.1872.2.1.5.5.1.2";
        // Three chained lookups: virtual IP to server index, server index to service index, then
        // both to the real group. Any miss throws daeNoSuchClusterOnLoadBalancer.
        SNMPValue[] snmpResponse = null;
        try {
            snmpResponse = SNMPHelper.doWalkRequest(
                getIPAddress(),
                getSnmpReadCommunity(),
                stringOID,
                virtualIP);
        } catch (Throwable ex) {
            throw new DriverException(context, ex);
        }

        if (snmpResponse != null && snmpResponse.length != 0) {
            String virtualServerIndex = null;
            for (int iGroup = 0; iGroup < snmpResponse.length; iGroup++) {
                // A null virtualIP matches no row; the first match wins.
                if (snmpResponse[iGroup].getStringValue().equals(virtualIP)) {
                    virtualServerIndex =
                        SNMPHelper.getInstanceFromOID(
                            snmpResponse[iGroup].getOID());
                    break;
                }
            }
            if (virtualServerIndex == null) {
                String params[] =
                    new String[] {
                        context.toString(),
                        loadBalancer.getObjectId().toString() };
                throw new DriverException(
                    ErrorCode.daeNoSuchClusterOnLoadBalancer,
                    params);
            }

            //1.3.6.1.4.1.1872.2.1.5.7.1.1.* row-of-prev
            //snmpwalk.exe <ip-address> public 1.3.6.1.4.1.1872.2.1.5.7.1.1 row
            stringOID = ".1.3.6.1.4.1.1872.2.1.5.7.1.1";
            snmpResponse = null;
            try {
                snmpResponse = SNMPHelper.doWalkRequest(
                    getIPAddress(),
                    getSnmpReadCommunity(),
                    stringOID,
                    virtualServerIndex);
            } catch (Throwable ex) {
                throw new DriverException(getContext(), ex);
            }

            if (snmpResponse != null && snmpResponse.length != 0) {
                String virtualServiceIndex = null;
                for (int iGroup = 0; iGroup < snmpResponse.length; iGroup++) {
                    // Matches rows whose value equals the server index; that row's OID suffix
                    // becomes the service index.
                    if (virtualServerIndex
                        .equals(snmpResponse[iGroup].getStringValue())) {
                        virtualServiceIndex =
                            SNMPHelper.getInstanceFromOID(
                                snmpResponse[iGroup].getOID());
                        break;
                    }
                }
                if (virtualServiceIndex == null) {
                    String params[] =
                        new String[] {
                            context.toString(),
                            loadBalancer.getObjectId().toString() };
                    throw new DriverException(
                        ErrorCode.daeNoSuchClusterOnLoadBalancer,
                        params);
                }

                // .1.3.6.1.4.1.1872.2.1.5.7.1.4.<vip> <pro> (rip grid)
                // snmpget.exe <ip-address> private 1.3.6.1.4.1.1872.2.1.5.7.1.4.1.1
                // 1.3.6.1.4.1.1872.2.1.5.7.1.4.1.1 = 1
                stringOID =
                    ".1.3.6.1.4.1.1872.2.1.5.7.1.4."
                        + virtualServerIndex
                        + "."
                        + virtualServiceIndex;
                String realGroupIndex = null;
                try {
                    realGroupIndex = SNMPHelper.doStringGetRequest(
                        getIPAddress(),
                        getSnmpReadCommunity(),
                        stringOID);
                } catch (Throwable ex) {
                    throw new DriverException(getContext(), ex);
                }

                if (realGroupIndex == null) {
                    String params[] =
                        new String[] {
                            context.toString(),
                            loadBalancer.getObjectId().toString() };
                    throw new DriverException(
                        ErrorCode.daeNoSuchClusterOnLoadBalancer,
                        params);
                }

                // A non-numeric reply throws NumberFormatException, which escapes unwrapped.
                Integer result = new Integer(realGroupIndex);

                if (result == null) {
                    String params[] =
                        new String[] {
                            context.toString(),
                            loadBalancer.getObjectId().toString() };
                    throw new DriverException(
                        ErrorCode.daeNoSuchClusterOnLoadBalancer,
                        params);
                } else {
                    return result.intValue();
                }

            } else {
                String params[] =
                    new String[] {
                        context.toString(),
                        loadBalancer.getObjectId().toString() };
                throw new DriverException(
                    ErrorCode.daeNoSuchClusterOnLoadBalancer,
                    params);
            }
        } else {
            String params[] =
                new String[] {
                    context.toString(),
                    loadBalancer.getObjectId().toString() };
            throw new DriverException(
                ErrorCode.daeNoSuchClusterOnLoadBalancer,
                params);
        }
    }

    /**
     * Clones an instance of this driver.
     * 
     * @return a <code>Driver</code> instance.
     * @see com.quasavio.kanaha.dataacquisitionengine.Driver#cloneInstance()
     */
    public Driver cloneInstance() {
        return new AlteonDriver2(this);
    }

    /**
     * Processes measured metrics.
     * 
     * @exception DriverException Thrown if the performance context could not be polled.
     * @see com.quasavio.kanaha.dataacquisitionengine.snmp.SnmpDriver#doPoll()
     */
    public void doPoll() throws DriverException {

        // Only the current time is kept, since the rate is read directly and no interval is
        // computed.
        time = System.currentTimeMillis();

        //This method runs to retrieve the Alteon parameters.
        super.doPoll();
        calculateArrivalRate();
        // Incremented after the calculation, so the first two polls report 0.
        pollCount++;
    }

    /**
     * Retrieves the arrival rate of a load balancing cluster.  The
     * arrival rate is the total number of hits to a cluster.
     * 
     * @return the number of hits measured since the last poll
     *      expressed as the number of hits per second.
     * @throws NoSuchElementException
     * @see com.quasavio.kanaha.dataacquisitionengine.ClusterDriver#getArrivalRate()
     */
    public double getArrivalRate() throws NoSuchElementException {
        // Returns the stored rate only if the latest poll retrieved the value.
        if (this.isValueRetrieved(ARRIVAL_RATE)) {
            return arrivalRate;
        } else {
            throw new NoSuchElementException();
        }
    }

    /**
     * Unimplemented.
     * 
     * @throws NoSuchElementException
     * @see com.quasavio.kanaha.dataacquisitionengine.ClusterDriver#getResponseTime()
     */
    public double getResponseTime() throws NoSuchElementException {
        throw new NoSuchElementException();
    }

    /**
     * Takes the cluster arrival rate from the measured value.
     */
    private void calculateArrivalRate() {

        if (this.isValueRetrieved(ARRIVAL_RATE)) {
            // Reads the value as given; a poll without a value leaves the previous rate in place.
            arrivalRate = this.getValue(ARRIVAL_RATE);

            // The first two polls (pollCount 0 and 1) are forced to 0 to match the delta-based
            // driver.
            if (pollCount <= 1) {
                // The first value is arbitrary because
                // we have no baseline.
                arrivalRate = 0.;
                return;
            }
        }
    }
}
