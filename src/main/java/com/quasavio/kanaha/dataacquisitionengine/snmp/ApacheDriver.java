package com.quasavio.kanaha.dataacquisitionengine.snmp;

import com.quasavio.kanaha.dataacquisitionengine.ClusterDriver;
import com.quasavio.kanaha.dataacquisitionengine.Driver;
import com.quasavio.kanaha.dataacquisitionengine.DriverException;
import com.quasavio.kanaha.dataacquisitionengine.MetricContext;
import com.quasavio.kanaha.datacentermodel.DataAcquisitionEngineUC;

import java.util.NoSuchElementException;

/**
 * Collects measurement data from an Apache server.
 */
public class ApacheDriver extends SnmpDriver implements ClusterDriver {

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
	 * Set in setContext to a placeholder OID; no polled value is ever read.
	 */
	private String[] oids = null;

	//The last time the data was polled.
	private long time;

	//The last last time the data was polled.
	private long lastTime;

	//The number of time this has been polled.
	private long pollCount = 0;

	//The arrival rate.  The number of hits per second.
	private double arrivalRate;

	/**
	 * Constructor method.
	 * 
	 * @throws DriverException
	 */
	public ApacheDriver() throws DriverException {
		// Nothing is bound until a context is set.
	}

	/**
	 * Copy constructor method.
	 * @param other
	 */
	private ApacheDriver(ApacheDriver other) {
		// Counters and timestamps are not copied; only the placeholder OID array reference is
		// shared.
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
	public void setContext(
		MetricContext context,
		DataAcquisitionEngineUC dcm)
		throws DriverException {

		// The base context setup still runs, but no address is set here, because nothing is
		// queried.
		super.setContext(context, dcm);

		//Bind a known but static value so that the derived
		//methods have something to call and so that the
		//contents of the context are not modified.
		oids = new String[] { "1.3.6" };

		// Binds the placeholder so that base class methods that expect a bound list still work.
		bind(oids);
	}

	/**
	 * Clones an instance of this driver.
	 * 
	 * @return a <code>Driver</code> instance.
	 * @see com.quasavio.kanaha.dataacquisitionengine.Driver#cloneInstance()
	 */
	public Driver cloneInstance() {
		return new ApacheDriver(this);
	}

	/**
	 * Processes measured metrics.
	 * 
	 * @exception DriverException Thrown if the performance context could not be polled.
	 * @see com.quasavio.kanaha.dataacquisitionengine.snmp.SnmpDriver#doPoll()
	 */
	public void doPoll() throws DriverException {

		// The timestamps are kept, but the fixed rate below does not use them.
		lastTime = time;
		time = System.currentTimeMillis();

		//Nothing is polled here; the number of hits per second
		//is hard-coded.
		calculateArrivalRate();
		pollCount++;
	}

	/**
	 * Retrieves the arrival rate of a load balancing cluster.  The
	 * arrival rate is the total number of hits to a cluster.
	 * 
	 * @return the number of hits measured since the last poll
	 * 		expressed as the number of hits per second.
	 * @throws NoSuchElementException
	 * @see com.quasavio.kanaha.dataacquisitionengine.ClusterDriver#getArrivalRate()
	 */
	public double getArrivalRate() throws NoSuchElementException {
		// There is no availability check; this returns 0 until the first doPoll and 100
		// afterwards.
		return arrivalRate;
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
	 * Sets the cluster arrival rate.
	 */
	private void calculateArrivalRate() {

		//This is set to a hard coded value because no actual
		//measurement data is used.
		arrivalRate = 100.;
	}

	/**
	 * Overridden so that any base class logic that checks retrieval treats the placeholder as
	 * always present.
	 */
	protected boolean isValueRetrieved(int index) {
		//
		// Values are always reported as retrieved.
		//
		return true;
	}

}
