/*
 * Declares the contract for a driver that reports a server's CPU utilization, and exposes the
 * signal-type name for that metric as a constant taken from SignalType.
 */
package com.quasavio.kanaha.dataacquisitionengine;

import com.quasavio.kanaha.datacentermodel.SignalType;

public interface ServerDriver {
    public static final String IBM_COPYRIGHT = 
        "Licensed Materials - Property of Acme\n5724-F75\n" +
        "(C) Copyright Acme Ltd.  2003\nAll Rights Reserved\n" +
        "US Government Users Restricted Rights -Use, duplication " +
        "or \ndisclosure restricted by GSA ADP Schedule Contract " +
        "with Acme Ltd.";

    public static final String CPU_UTILIZATION = 
        SignalType.CPU_UTILIZATION.getName();
    
    /**
     * Returns CPU utilization
     */
    public double getCpuUtilization();
}
