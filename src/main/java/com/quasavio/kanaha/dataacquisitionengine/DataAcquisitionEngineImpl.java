package com.quasavio.kanaha.dataacquisitionengine;

import com.quasavio.ejb.resource.ClusterChangeListener;
import com.quasavio.kanaha.datacentermodel.Cluster;
import com.quasavio.kanaha.datacentermodel.DataAcquisitionEngineUC;
import com.quasavio.kanaha.datacentermodel.Server;
import com.quasavio.kanaha.datacentermodel.SignalType;
import com.quasavio.kanaha.util.exception.ErrorCode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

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
public class DataAcquisitionEngineImpl implements ClusterChangeListener, DataAcquisitionEngine {
	public static final String IBM_COPYRIGHT =
		 "Licensed Materials - Property of Examplesoft"              + '\n' +
		  "5724-F75"                                                  + '\n' +
		  "(C) Copyright Examplesoft Inc.  2003"                      + '\n' +
		  "All Rights Reserved"                                       + '\n' +
		  "US Government Users Restricted Rights -Use, duplication or "+ '\n' +
		  "disclosure restricted by GSA ADP Schedule Contract with Examplesoft Inc.";

	/**
	 * Logs under the DataAcquisitionEngine interface name rather than this class.
	 */
	private static Logger log = Logger.getLogger(DataAcquisitionEngine.class);

	private DataAcquisitionEngineUC dcm;
	private Sampler sampler;
	private List signals = new ArrayList();
	private MetricConfigHandler config;
	private Collection dynamicSubscriptions = new ArrayList();
	private Map driverAdapters = new HashMap();
	
	/*
	 * Creates a new DataAcquisitionEngineImpl object.
	 */
	DataAcquisitionEngineImpl(DataAcquisitionEngineUC dcm, MetricConfigHandler config) {
		this.dcm = dcm;
		this.config = config;
		// The second argument is one tenth of the polling period; for example, a period of 10000
		// gives 1000. Sampler starts immediately, before any subscription exists.
		sampler = new Sampler(this, this.config.getPollingPeriod(), this.config.getPollingPeriod() / 10);
		sampler.start();
	}
	
	// ClusterChangeListener methods.

	/** Called when a server is added to a cluster. */
	public synchronized void addServerToCluster(int clusterId, int serverId) {
		Server server = dcm.findServer(serverId);
		if (server == null) {
			log.warn("Invalid serverId.");
			return;
		}
		
		Cluster cluster = dcm.findCluster(clusterId);
		if (cluster == null) {
			log.warn("Cluster has no assigned application.");
			return;
		}
		int appId = cluster.getApplicationId();
		addServer(appId, clusterId, serverId);
	}
	
	/** Called when a server is removed from a cluster. */
	public synchronized void removeServerFromCluster(int clusterId, int serverId) {
		Server server = dcm.findServer(serverId);
		if (server == null) {
			log.warn("Invalid serverId.");
			return;
		}
		
		Cluster cluster = dcm.findCluster(clusterId);
		if (cluster == null) {
			log.warn("Invalid clusterId.");
			return;
		}
		
		removeServer(cluster.getApplicationId(), clusterId, serverId);
	}
	
		
	/** Adds a SampleListener which will receive the value of signals. */
	public synchronized void addSampleListener(SampleListener listener) {
		sampler.addSampleListener(listener);
	}
	
	/** Removes a SampleListener.  The SampleListener will no longer receive new values of any signals. */
	public synchronized void removeSampleListener(SampleListener listener) {
		sampler.removeSampleListener(listener);
	}

	/** Adds a FailureListener which will receive exceptions when a driver fails. */
	public static void addFailureListener(FailureListener listener) {
		Sampler.addFailureListener(listener);
	}
	
	/** Removes a FailureListener.  The FailureListener will no longer receive exceptions when driver failures occur. */
	public static void removeFailureListener(FailureListener listener) {
		Sampler.removeFailureListener(listener);
	}

	/** Starts polling devices for data based on subscriptions. */
	public synchronized void startPolling() {
		sampler.startPolling();
	}

	/** Stops polling for data. */
	public synchronized void stopPolling() {
		sampler.stopPolling();
	}

	/** Subscribes to a metric of a given type for a cluster.  Returns a Signal object
	 * which can be used to access the current value of the metric. */
	public synchronized Signal subscribe(int clusterId, SignalType type) throws SubscriptionException {
		MetricInfo info = config.getMetricInfo(clusterId, type);
		MetricContext context = new MetricContext(MetricContext.CLUSTER, clusterId, dcm.findCluster(clusterId));
		return newSignal(info, context);
	}

	/** Subscribes to a metric of a given type for a server in a cluster.  Returns a Signal object
	 * which can be used to access the current value of the metric. */
	public synchronized Signal subscribe(int clusterId, int serverId, SignalType type) throws SubscriptionException {
		MetricContext context = new MetricContext(MetricContext.SERVER, serverId, dcm.findServer(serverId));
		MetricInfo info = config.getMetricInfo(clusterId, type);
		// if the server context was requested instead of the cluster, lookup the server MetricInfo object
		if (info instanceof AggregatingFilterInfo) {
			info = ((AggregatingFilterInfo)info).childInfo;
		} else {
			String[] params = { type.getName(), context.toString() };
			throw new SubscriptionException(ErrorCode.daeInvalidSubscriptionContext, params);
		}
		return newSignal(info, context);
	}
	
	// Creates a new Signal with a given MetricInfo and MetricContext
	private Signal newSignal(MetricInfo info, MetricContext context) throws SubscriptionException {
		MetricFilter metric = info.newMetric(this, null, context);
		Signal signal = null;
		for (int i = 0; i < signals.size(); i++) {
			if (signals.get(i) == null) {
				signals.set(i, metric);
				signal = new Signal(this, metric.getContext(), metric, i);
				break;
			}
		}
		if (signal == null) {
			signals.add(metric);
			signal = new Signal(this, metric.getContext(), metric, signals.size() - 1);
		}
		log.info("Subscribed "+signal.getXmlString());
		return signal;
	}
	
	/** Unsubscribes from a Signal, for which the respective listeners are no longer notified. */
	public synchronized void unsubscribe(Signal signal) {
		log.info("Unsubscribed "+signal.getXmlString());
		MetricFilter metric = (MetricFilter)signals.get(signal.index);
		signals.set(signal.index, null);
		metric.removeDown();
	}

	/** Returns the DataAcquisitionEngineUC object. */
	public DataAcquisitionEngineUC getDcm() {
		return dcm;
	}
	
	// Returns a Collection containing the DriverAdapter objects.
	Collection getDriverAdapters() {
		return driverAdapters.values();
	}
	
	// Returns a List containing the MetricFilter objects for Signals.
	List getSignals() {
		return signals;
	}
	
	// Gets the DriverAdapter for a device, creating it if it does not exist.  The cluster and metric
	// for which data is requested is used to determine the driver configuration to use.
	DriverAdapter getDriverAdapter(int clusterId, MetricContext context) throws SubscriptionException {
		DriverAdapter adapter = (DriverAdapter)driverAdapters.get(context);
		if (adapter == null) {
			Driver driver = config.getDriver(clusterId, context);
			try { 
				driver.setContext(context, dcm);
				adapter = new DriverAdapter(this, driver);
				driverAdapters.put(context, adapter);
			} catch (DriverException exc) {
				throw new SubscriptionException(exc);
			}
		}
		return adapter;
	}
	
	// Adds a new server (called when a server is added to a cluster)
	private void addServer(int appId, int clusterId, int serverId) {
		Iterator i = dynamicSubscriptions.iterator();
		while (i.hasNext()) {
			DynamicSubscription dynamic = (DynamicSubscription)i.next();
			if (dynamic.getContext().getId() == appId || dynamic.getContext().getId() == clusterId) {
				try {
					dynamic.addServer(appId, clusterId, serverId);
				} catch (SubscriptionException exc) {
					log.error(exc.getLogString(), exc);
				}
			}
		}
	}
	
	// Removes a server (called when a server is removed from a cluster)
	private void removeServer(int appId, int clusterId, int serverId) {
		// Cancel the current polling request for this server
		MetricContext context = new MetricContext(MetricContext.SERVER, serverId, dcm.findServer(serverId));
		DriverAdapter adapter = (DriverAdapter)driverAdapters.get(context);
		if (adapter != null) {
			adapter.cancel();
			Iterator i = adapter.getMetrics().iterator();
			while (i.hasNext()) {
				MetricFilter metric = (MetricFilter)i.next();
				metric.removeUp(null);
			}
		}

		// Update subscriptions for this server
		Iterator i = dynamicSubscriptions.iterator();
		while (i.hasNext()) {
			DynamicSubscription dynamic = (DynamicSubscription)i.next();
			if (dynamic.getContext().getId() == appId || dynamic.getContext().getId() == clusterId) {
				try {
					dynamic.removeServer(appId, clusterId, serverId);
				} catch (SubscriptionException exc) {
					log.error(exc.getLogString(), exc);
				}
			}
		}
	}
	
	// Adds a DynamicSubscription
	void addDynamicSubscription(DynamicSubscription subscription) {
		dynamicSubscriptions.add(subscription);
	}
	
	// Removes a DynamicSubscription
	void removeDynamicSubscription(DynamicSubscription subscription) {
		dynamicSubscriptions.remove(subscription);
	}
	
	// Removes a DriverAdapter
	void removeDriverAdapter(DriverAdapter adapter) {
		driverAdapters.remove(adapter.getContext());
	}
}
