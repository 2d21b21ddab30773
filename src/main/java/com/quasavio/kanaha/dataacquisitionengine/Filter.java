package com.quasavio.kanaha.dataacquisitionengine;

/**
 * A Filter monitors a child function and transforms its data.
 * A filter implementation implements a filter type.
 *  
 */
abstract class Filter extends MetricFilter {

    public static final String IBM_COPYRIGHT = 
        "Licensed Materials - Property of Example Vendor\n5724-F75\n(C) Copyright Example Vendor  2003\nAll Rights Reserved\nUS Government Users Restricted Rights -Use, duplication or \ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

    /**
     * The metric being filtered.
     */
    protected MetricFilter child = null;

    public Filter(MetricContext context, MetricFilter parent) {
        super(context, parent);
    }
    
    /**
     * Removal walks down to the leaf driver metric through the child.
     */
    public void removeDown() {
        child.removeDown();
    }
    
    /**
     * The filtered metric is available when the child is
     */
    public boolean available() {
        return child.available();
    }

    public MetricFilter getChild() {
        return child;
    }

    /**
     * Links both ways so the child can reach this filter as its parent.
     */
    public void setChild(MetricFilter child) {
        this.child = child;
        child.setParent(this);
    }
}
