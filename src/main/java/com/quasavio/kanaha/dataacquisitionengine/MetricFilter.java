package com.quasavio.kanaha.dataacquisitionengine;

/**
 * MetricFilter simplifies the way 
 * <code>DataAcquisitionEngineImpl</code>
 * keeps track of subscriptions requested.
 * 
 * Filters form a tree in which each node knows its parent.
 */
abstract class MetricFilter {
    public static final String IBM_COPYRIGHT = "Licensed Materials - Property of Example Corp.\n5724-F75\n(C) Copyright Example Corp.  2003\nAll Rights Reserved\nUS Government Users Restricted Rights -Use, duplication or \ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    /**
     * Null at the root of the tree, where removal propagation stops.
     */
    protected MetricFilter parent;

    protected MetricContext context;

    protected MetricFilter(MetricContext context, MetricFilter parent) {
        this.context = context;
        this.parent = parent;
    }

    /**
     * Copies the context and parent references only; the two filters then share the same
     * MetricContext instance.
     */
    protected MetricFilter(MetricFilter other) {
        this.context = other.context;
        this.parent = other.parent;
    }

    /**
     * Getter for context
     * 
     * @return context for this metric filter
     */
    public MetricContext getContext() {
        return context;
    }

    /**
     * Returns parent MetricFilter
     */
    public MetricFilter getParent() {
        return parent;
    }

    /**
     * set parent MetricFilter
     */
    public void setParent(MetricFilter parent) {
        this.parent = parent;
    }

    /**
     * Propagates removal up the tree by invoking removeUp on the parent
     */
    public void removeUp(MetricFilter child) {
        if (parent != null) {
            parent.removeUp(this);
        }
    }

    /**
     * Removes this MetricFilter object from the tree and kicks off obsolete
     * filter recursively by invoking removeDown on its childen
     */
    public abstract void removeDown();

    /**
     * @return true if signal is currently available
     */
    public abstract boolean available();

    /**
     * Returns current value of the signal represented by this object
     */
    abstract public double value();

    /**
     * Returns XML string representation of the value of this filter
     */
    abstract public String getXmlString();

}
