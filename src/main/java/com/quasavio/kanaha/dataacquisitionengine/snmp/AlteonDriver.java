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
public class AlteonDriver extends SnmpDriver implements ClusterDriver {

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
     * Stays null until setContext builds it from the group index; it holds one OID, read at index
     * ARRIVAL_RATE.
     */
    private String[] oids = null;

    //Must match the position in the oids array.
    private static final int ARRIVAL_RATE = 0;

    //The last time the data was polled.
    private long time;

    //The time of the poll that gave lastHitCount.
    private long lastTime;

    //The hit count of the last polling interval.
    private long lastHitCount;

    //The number of polls that got the hit count.
    private long pollCount = 0;

    //The arrival rate.  The number of hits per second.
    private double arrivalRate;

    /**
     * Constructor method.
     * 
     * @throws DriverException
     */
    public AlteonDriver() throws DriverException {
    }

    /**
     * Copy constructor method.
     * 
     * @param other
     */
    private AlteonDriver(AlteonDriver other) {
        // Rate state (time, lastTime, lastHitCount, pollCount) is not copied, so a clone starts a
        // fresh baseline.
        super(other);

        // Shares the same array reference; setContext replaces the array rather than changing it,
        // so the copies do not affect each other.
        oids = other.oids;
    }

    /**
     * Reinitializes the driver to work with a new context.
     * 
     * @param context a <code>MetricContext</code> instance.
     * @param dcm a <code>DataAcquisitionEngineUC</code>
     * @see com.quasavio.kanaha.dataacquisitionengine.Driver#setContext(MetricContext, DataAcquisitionEngineUC)
     */
    public void setContext(MetricContext context,
                           DataAcquisitionEngineUC dcm) throws DriverException {

        super.setContext(context, dcm);

        //Load balancers will be bound through a cluster.
        Cluster cluster = dcm.findCluster(context.getId());
        // The cast requires the context's object to be a LoadBalancer; any other type fails here
        // with a ClassCastException.
        LoadBalancer loadBalancer = (LoadBalancer) context.getDcmObject();

        if (loadBalancer == null) {
            throw new DriverException(context, ErrorCode.daeInvalidConfig);
        }

        // SNMP queries, including the index lookup below, go to the management address, so this
        // must be set before getRealGroupIndex.
        setIPAddress(dcm.findManagementIpaddress(loadBalancer.getId()));
        String virtualIPAddress = null;

        //Get the virtual IP address of the cluster.
        Collection virtualIPs =
            dcm.findVirtualIpsByClusterId(cluster.getId());
        // Only the first virtual IP of the cluster is used; if none exist, virtualIPAddress stays
        // null and the lookup below fails.
        if (virtualIPs != null) {
            Iterator iterVirtualIP = virtualIPs.iterator();
            if (iterVirtualIP.hasNext()) {
                VirtualIp virtualIP = (VirtualIp) iterVirtualIP.next();
                virtualIPAddress = virtualIP.getVirtualIpAddress();
            }
        }

        //Retrieve the group index.
        int groupIndex = this.getRealGroupIndex(loadBalancer, virtualIPAddress);

        // The counter OID is indexed by the real group found above, so each setContext can point
        // at a different group.
        oids =
            new String[] {
                "1.3.6.1.4.1.1872.2.1.8.2.6.1.3." + groupIndex };

        // Binding after the index lookup means a failed lookup leaves the previous binding in
        // place.
        bind(oids);
    }

    /**
     * Works out the Real group index for the Alteon Load Balancer.
     * @param loadBalancer
     * @param virtualIP
     * @return the group index
     * @throws DriverException
     */
    private int getRealGroupIndex(LoadBalancer loadBalancer, String virtualIP)
        throws DriverException {

        // Walk the virtual server table to find the row whose address
        // matches the virtual IP.  That row index selects the virtual
        // service, and the virtual service row holds the Real Group Index.

        String stringOID = ".1.3.6.1.4.1.1872.2.1.5.5.1.2";
        // Three chained lookups: virtual IP to virtual server index, server index to virtual
        // service index, then both to the real group. Any miss throws
        // daeNoSuchClusterOnLoadBalancer.
        SNMPValue[] snmpResponse = null;
        try {
            snmpResponse =
                SNMPHelper.doWalkRequest(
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
                // A null virtualIP matches no row; only the first matching row is used.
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
                        loadBalancer.getObjectId().toString()};
                throw new DriverException(
                    ErrorCode.daeNoSuchClusterOnLoadBalancer,
                    params);
            }

            //1.3.6.1.4.1.1872.2.1.5.7.1.1.* row-of-prev
            //snmpwalk.exe <ip-address> public 1.3.6.1.4.1.1872.2.1.5.7.1.1 row
            stringOID = ".1.3.6.1.4.1.1872.2.1.5.7.1.1";
            snmpResponse = null;
            try {
                snmpResponse =
                    SNMPHelper.doWalkRequest(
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
                    // Matches rows whose value equals the virtual server index; the OID suffix of
                    // that row is taken as the service index.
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
                            loadBalancer.getObjectId().toString()};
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
                    realGroupIndex =
                        SNMPHelper.doStringGetRequest(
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
                            loadBalancer.getObjectId().toString()};
                    throw new DriverException(
                        ErrorCode.daeNoSuchClusterOnLoadBalancer,
                        params);
                }

                // A non-numeric reply throws NumberFormatException, which is not wrapped in a
                // DriverException.
                Integer result = new Integer(realGroupIndex);

                if (result == null) {
                    String params[] =
                        new String[] {
                            context.toString(),
                            loadBalancer.getObjectId().toString()};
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
                        loadBalancer.getObjectId().toString()};
                throw new DriverException(
                    ErrorCode.daeNoSuchClusterOnLoadBalancer,
                    params);
            }
        } else {
            String params[] =
                new String[] {
                    context.toString(),
                    loadBalancer.getObjectId().toString()};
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
        return new AlteonDriver(this);
    }

    /**
     * Processes measured metrics.
     * 
     * @exception DriverException Thrown if the performance context could not be polled.
     * @see com.quasavio.kanaha.dataacquisitionengine.snmp.SnmpDriver#doPoll()
     */
    public void doPoll() throws DriverException {

        // Taken before the poll; lastTime moves with the hit count baseline, so time minus
        // lastTime covers every interval since that poll.
        time = System.currentTimeMillis();

        //This method runs to retrieve the Alteon parameters.
        super.doPoll();
        calculateArrivalRate();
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
        // Depends on the base driver's retrieval state, so the last computed rate is returned only
        // if the latest poll got the counter.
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
     * Calculates the cluster arrival rate from the total hit count.
     */
    private void calculateArrivalRate() {

        if (this.isValueRetrieved(ARRIVAL_RATE)) {
            long hitCount = this.getValue(ARRIVAL_RATE);

            // On the first two polls that get the count (pollCount 0 and 1) the rate is 0 and the
            // current count becomes the baseline.
            if (pollCount++ <= 1) {
                // The first value is arbitrary because
                // we have no baseline.

                //Store the hit count as the base line.
                lastHitCount = hitCount;
                lastTime = time;
                arrivalRate = 0.;
                return;
            }

            // The counter is cumulative; for example 1500 minus 1000 hits over 10000 ms gives 1000
            // * 500 / 10000 = 50 hits per second.
            double hitDelta = hitCount - lastHitCount;
            double timeDelta = time - lastTime;
            // The baseline and its time move only when a value is retrieved, so after a missed
            // poll the next delta and its time both span the two intervals.
            lastHitCount = hitCount;
            lastTime = time;

            // hit/millisec -> * 1000 -> hit/sec
            arrivalRate = 1000. * hitDelta / timeDelta;
        }
    }
}
