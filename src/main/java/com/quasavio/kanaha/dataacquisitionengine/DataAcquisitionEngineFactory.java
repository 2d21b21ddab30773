package com.quasavio.kanaha.dataacquisitionengine;

import com.quasavio.ejb.resource.ClusterChangeListener;
import com.quasavio.kanaha.datacentermodel.DataAcquisitionEngineUC;
import com.quasavio.kanaha.datacentermodel.UCFactory;
import com.quasavio.kanaha.jms.invocation.InvocationFactory;

/**
 * <code>DataAcquisitionEngineFactory</code> is used by applications to obtain 
 * a DataAcquisitionEngine object.
 * <p>
 * The DataAcquisitionEngine object is used by the application to obtain values of 
 * managed resource data (metrics), for example the arrival rate for an web application.
 * The DataAcquisitionEngine maintains a list of devices for which it collects data and the 
 * configuration of these devices.  A Driver object communicates with a device
 * to obtain data.  
 * <p>
 *
 * @see DataAcquisitionEngine
 * @see Signal
 * @see Driver
 */
public class DataAcquisitionEngineFactory {
	public static final String IBM_COPYRIGHT =
		 "Licensed Materials - Property of Examplesoft"              + '\n' +
		  "5724-F75"                                                  + '\n' +
		  "(C) Copyright Examplesoft Inc.  2003"                      + '\n' +
		  "All Rights Reserved"                                       + '\n' +
		  "US Government Users Restricted Rights -Use, duplication or "+ '\n' +
		  "disclosure restricted by GSA ADP Schedule Contract with Examplesoft Inc.";

	private static DataAcquisitionEngineUC dcm = UCFactory.newDataAcquisitionEngineUC();
	private static MetricConfigHandler defaultConfig;

	/**
	 * Creates a new DataAcquisitionEngine object.
	 * @return  A DataAcquisitionEngine object.
	 */
	public static DataAcquisitionEngine newDataAcquisitionEngine() {
		// Each call creates a new engine and starts its sampler thread. It is then registered with
		// InvocationFactory as a listener under the ClusterChangeListener class.
		DataAcquisitionEngineImpl result = new DataAcquisitionEngineImpl(dcm, getDefaultConfig());
		InvocationFactory.getInstance().addListener(result, ClusterChangeListener.class);
    	return result;
	}

	/**
	 * Sets the default configuration for configurable DataAcquisitionEngine parameters.  
	 * @see MetricConfigHandler
	 */
	public static void setDefaultConfig(MetricConfigHandler config) {
		defaultConfig = config;
	}
	
	private static MetricConfigHandler getDefaultConfig() {
		// When no config has been set, each call builds a new DefaultConfigHandler.
		return (defaultConfig != null ? defaultConfig : new DefaultConfigHandler(dcm));
	}
}
