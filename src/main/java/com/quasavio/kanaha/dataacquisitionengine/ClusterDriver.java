/*
 * Declares a source of two cluster-wide readings, response time and arrival rate, each returned as
 * a double.
 */
package com.quasavio.kanaha.dataacquisitionengine;

import com.quasavio.kanaha.datacentermodel.SignalType;

public interface ClusterDriver {
	public static final String IBM_COPYRIGHT =
		 "Licensed Materials - Property of Examplesoft"              + '\n' +
		  "5724-F75"                                                  + '\n' +
		  "(C) Copyright Examplesoft Inc.  2003"                      + '\n' +
		  "All Rights Reserved"                                       + '\n' +
		  "US Government Users Restricted Rights -Use, duplication or "+ '\n' +
		  "disclosure restricted by GSA ADP Schedule Contract with Examplesoft Inc.";

	/**
	 * These name constants are read from SignalType when the interface is initialized, so each one
	 * always equals that signal type's getName() value.
	 */
	public static final String RESPONSE_TIME = SignalType.RESPONSE_TIME.getName();
	public static final String ARRIVAL_RATE = SignalType.ARRIVAL_RATE.getName();
	public static final String NUMBER_OF_SERVERS = SignalType.NUMBER_OF_SERVERS.getName();
	public double getResponseTime();
	public double getArrivalRate();
}
