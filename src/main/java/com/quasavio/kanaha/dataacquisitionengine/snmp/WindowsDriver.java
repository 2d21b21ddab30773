/*
 * Polls a server over SNMP and turns the polled values into an average CPU utilization. setConfig
 * may replace the subtree to walk. setContext resolves the server's management address and walks
 * that subtree with GET-NEXT, binding every OID found beneath it. Each poll cycle then runs
 * preparePoll, doPoll and getCpuUtilization in turn, sharing the result through two fields that
 * are reset before each poll and filled only when the poll returned values.
 */
package com.quasavio.kanaha.dataacquisitionengine.snmp;

import com.quasavio.kanaha.dataacquisitionengine.Driver;
import com.quasavio.kanaha.dataacquisitionengine.DriverException;
import com.quasavio.kanaha.dataacquisitionengine.MetricContext;
import com.quasavio.kanaha.dataacquisitionengine.ServerDriver;
import com.quasavio.kanaha.datacentermodel.DataAcquisitionEngineUC;
import com.quasavio.kanaha.datacentermodel.Server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Vector;

import jmgmt.asn1.OID;
import jmgmt.snmp.io.SnmpConnection;
import jmgmt.snmp.io.SnmpException;
import jmgmt.snmp.io.Varbind;

public class WindowsDriver extends SnmpDriver implements ServerDriver {

    public static final String IBM_COPYRIGHT =
    "Licensed Materials - Property of Acme\n" +
    "5724-F75\n" +
    "(C) Copyright Acme Corp.  2003\n" +
    "All Rights Reserved\n" +
    "US Government Users Restricted Rights -Use, duplication or \n" +
    "disclosure restricted by GSA ADP Schedule Contract with Acme Corp.";

    private static final String PROCESSOR_LOAD = "1.3.6.1.2.1.25.3.3.1.2"; // CPU Load

    private double cpuUtilization;
    private boolean cpuUtilizationAvailable;
    // The subtree set by <name>.snmp.oid, walked in setContext
    private String walkOid = PROCESSOR_LOAD;

    public WindowsDriver() throws DriverException {
        super();
    }

    private WindowsDriver(WindowsDriver source) {
        super(source);
    }

    public void setContext(MetricContext context, DataAcquisitionEngineUC facade)
        throws DriverException {
        super.setContext(context, facade);
        Server server = (Server)context.getDcmObject();
        // The management address is set before bind runs the walk below.
        setIPAddress(facade.findManagementIpaddress(server.getId()));
        // CPU Utilization, or the configured subtree
        bind(walkOid);
    }

    // bind MIB using snmpwalk
    private void bind(String oid) throws DriverException {
        try {
            SnmpConnection snmp = getSnmpConnection();
            List oidList = new ArrayList(10);
            OID currentOID = new OID(oid);
            // Walks the subtree with GET-NEXT. It stops when there is no response or when the
            // returned OID is outside the subtree: it no longer starts with the base OID and a dot.
            while(true) {
                Vector vec = new Vector();
                vec.add(currentOID);
                Varbind[] vbs = snmp.getNextRequest(vec);
                if(vbs==null) {
                    break;
                }
                currentOID = (OID)vbs[0].name.content;
                // The trailing dot stops a sibling from matching: with base ...1.2, an OID ...1.20
                // shares the text prefix but lies outside the subtree.
                if(!currentOID.toString().startsWith(oid + ".")) {
                    break;
                }
                oidList.add(currentOID.toString());
            }
            // Binds every OID found, in walk order; an empty subtree binds an empty array.
            bind((String[])oidList.toArray(new String[oidList.size()]));
        } catch (IOException e) {
            throw new DriverException(context, e);
        } catch (SnmpException e) {
            throw new DriverException(context, e);
        }
    }

    public Driver cloneInstance() {
        return new WindowsDriver(this);
    }

    public void preparePoll() {
    	super.preparePoll();
        // Clears the flag so a failed or skipped doPoll leaves getCpuUtilization throwing instead
        // of returning the previous cycle's value.
        cpuUtilizationAvailable = false;
    }

    public void doPoll() throws DriverException {
        super.doPoll();
        // calcCpuUtilization reads getValues, so it runs after super.doPoll.
        calcCpuUtilization();
    }

    public double getCpuUtilization() throws NoSuchElementException {
        if(cpuUtilizationAvailable) {
            return cpuUtilization;
        } else {
            throw new NoSuchElementException();
        }
    }

    private void calcCpuUtilization() {

        long result[] = getValues();
        if(result.length > 0){
            double value = 0.0;
            for(int i=0; i<result.length; i++){
                value += result[i];
            }
            // Averages the values and divides by 100: values 30 and 50 give 80 / (100 * 2) = 0.4.
            cpuUtilization = value / (100.0 * result.length);
            cpuUtilizationAvailable = true;
        } else {
            // With no values the flag stays false, so getCpuUtilization throws
            // NoSuchElementException.
            cpuUtilization = 0;
            cpuUtilizationAvailable = false;
        }
    }

    public void setConfig(Map config) {
        super.setConfig(config);

        String oid = getName() + ".snmp.oid";
        // Without the key, walkOid keeps its current value, which defaults to PROCESSOR_LOAD.
        if(config.containsKey(oid)) {
            log.debug(oid + "=" + config.get(oid));
            walkOid = (String)config.get(oid);
        }
    }

}
