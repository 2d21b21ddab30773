package com.quasavio.kanaha.dataacquisitionengine;

import java.util.Map;

/**
 * Description of a class of filters, wrapping
 * the description of the child metric being filtered.
 */
public abstract class FilterInfo extends MetricInfo {

    public static final String IBM_COPYRIGHT = 
        "Licensed Materials - Property of Example Vendor\n5724-F75\n(C) Copyright Example Vendor  2003\nAll Rights Reserved\nUS Government Users Restricted Rights -Use, duplication or \ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

    /**
     * MetricInfo describing the subscription of the child
     * of instances of this info.
     */
    protected MetricInfo childInfo;
    
    public FilterInfo(int contextType, String name) {
        super(contextType, name);
    }
    
    public void setChildInfo(MetricInfo childInfo) {
        this.childInfo = childInfo;
    }

    /**
     * Reads the filter's own property group; its key equal to the filter name holds the class
     * name, not a coefficient.
     */
    public abstract void loadCoefficients(Map props) throws SubscriptionException;
}
