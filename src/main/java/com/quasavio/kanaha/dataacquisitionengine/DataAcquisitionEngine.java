package com.quasavio.kanaha.dataacquisitionengine;

import com.quasavio.kanaha.datacentermodel.SignalType;

/**
 * <code>DataAcquisitionEngine</code> provides methods to acquire data (metrics) related
 * to managed resources.  The data acquired by the DataAcquisitionEngine might be
 * obtained via communications with devices in a data center and/or derived from other
 * metrics.
 *
 * @see DataAcquisitionEngineFactory
 * @see Signal
 * @see Driver
 */
public interface DataAcquisitionEngine {
	public static final String IBM_COPYRIGHT =
		 "Licensed Materials - Property of Examplesoft"              + '\n' +
		  "5724-F75"                                                  + '\n' +
		  "(C) Copyright Examplesoft Inc.  2003"                      + '\n' +
		  "All Rights Reserved"                                       + '\n' +
		  "US Government Users Restricted Rights -Use, duplication or "+ '\n' +
		  "disclosure restricted by GSA ADP Schedule Contract with Examplesoft Inc.";


	/** Starts polling devices for data based on subscriptions. */
	void startPolling();
	/** Stops polling for data. */
	void stopPolling();
	/** Adds a SampleListener which will receive the value of signals. */
	void addSampleListener(SampleListener listener);
	/** Removes a SampleListener.  The SampleListener will no longer receive new values of any signals. */
	void removeSampleListener(SampleListener listener);
	/** Subscribes to a metric of a given type for a cluster.  Returns a Signal 
	 * which can be used to access the current value of the metric. */
	Signal subscribe(int clusterId, SignalType type) throws SubscriptionException;
	/** Subscribes to a metric of a given type for a server in a cluster.  Returns a Signal
	 * which can be used to access the current value of the metric. */
	Signal subscribe(int clusterId, int serverId, SignalType type) throws SubscriptionException;
	/** Unsubscribes from a Signal, for which the respective listeners are no longer notified. */
	void unsubscribe(Signal signal);
}
