package com.quasavio.kanaha.dataacquisitionengine;

/**
 * Describes how to build one kind of metric filter; contextType is one of the MetricContext type
 * constants, or -1 when it is not tied to a context.
 */
public abstract class MetricInfo 
{
    public static final String IBM_COPYRIGHT = "Licensed Materials - Property of Example Corp.\n5724-F75\n(C) Copyright Example Corp.  2003\nAll Rights Reserved\nUS Government Users Restricted Rights -Use, duplication or \ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.";
    protected int contextType; 
    protected String name; 
    
    protected MetricInfo(int contextType,  String name)
    {
        this.contextType = contextType;
        this.name = name;
    }

    /**
     * Returns context type
     */
    public int getContextType()
    {
        return contextType;
    }

    /**
     * Sets context type
     */
    public void setContextType(int contextType)
    {
        this.contextType = contextType;
    }

    /**
     * Returns metric name
     */
    public String getName()
    {
        return name;
    }

    /**
     * Sets metric name
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Creates a new metric filter of the appropriate type for the given context
     */
    abstract MetricFilter newMetric(DataAcquisitionEngineImpl builder, MetricFilter parent, MetricContext context) throws SubscriptionException;
}
