/*
 * A driver whose polling does nothing and whose CPU utilization, arrival rate and response time
 * are all 0.0, meeting both the server and the cluster driver contracts.
 */
package com.quasavio.kanaha.dataacquisitionengine;

public class ZeroValueDriver extends Driver 
		implements ServerDriver, ClusterDriver {
    public static final String IBM_COPYRIGHT = 
        "Licensed Materials - Property of Acme\n5724-F75\n" +
        "(C) Copyright Acme Ltd.  2003\nAll Rights Reserved\n" +
        "US Government Users Restricted Rights -Use, duplication " +
        "or \ndisclosure restricted by GSA ADP Schedule Contract " +
        "with Acme Ltd.";

	/**
	 * Returns a fresh instance; there is no state to copy.
	 */
	public Driver cloneInstance() {
		return new ZeroValueDriver();
	}
	
	public void preparePoll() {
	}
	
	public void cancel() {
	}
	
	public void doPoll() throws DriverException {
	}

    public String getXmlString() {
		return "<zero-value-driver/>";
    }
    
	public double getCpuUtilization() {
		return 0.0;
	}
	
	public double getArrivalRate() {
		return 0.0;
	}
	
	public double getResponseTime() {
		return 0.0;
	}
	
}
