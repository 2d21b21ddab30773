package com.quasavio.kanaha.dataacquisitionengine;

import java.util.NoSuchElementException;

/**
 * A driver with no data source: polling does nothing, and every metric getter throws.
 */
public class NullDriver extends Driver implements ServerDriver, ClusterDriver 
{

    public static final String IBM_COPYRIGHT = "Licensed Materials - Property of Example Corp.\n5724-F75\n(C) Copyright Example Corp.  2003\nAll Rights Reserved\nUS Government Users Restricted Rights -Use, duplication or \ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.";

public NullDriver() 
{
}

/**
 * Each clone is a new, independent NullDriver with no state copied over.
 */
public Driver cloneInstance() 
{
    return new NullDriver();
}

public void preparePoll()
{
    // empty implementation
}

public void cancel()
{
    // empty implementation
}

public void doPoll() throws DriverException
{
    // empty implementation
}


    public String getXmlString() {
        // Uses Object.toString, so the id is the class name and identity hash, quoted like the
        // other drivers' attributes.
        return "<null-driver id='" + super.toString() + "'/>";
    }

    /**
     * @see com.quasavio.kanaha.dataacquisitionengine.ServerDriver#getCpuUtilization()
     */
    public double getCpuUtilization()
    {
        // Throws instead of returning a number, so callers cannot mistake a missing value for a
        // real 0.
        throw new NoSuchElementException();
    }


    /**
     * @see com.quasavio.kanaha.dataacquisitionengine.ClusterDriver#getArrivalRate()
     */
    public double getArrivalRate()
    {
        throw new NoSuchElementException();
    }


    /* (non-Javadoc)
     * @see com.quasavio.kanaha.dataacquisitionengine.ClusterDriver#getResponseTime()
     */
    public double getResponseTime() {
        throw new NoSuchElementException();
    }
}
