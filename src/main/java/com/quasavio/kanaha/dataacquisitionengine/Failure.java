package com.quasavio.kanaha.dataacquisitionengine;

/**
 * Java-bean structure indicating the last failure that
 * occured when a driver was being executed or a
 * rule being evaluated.
 *  
 *
 */
public class Failure {

    public static final String IBM_COPYRIGHT = 
        "Licensed Materials - Property of Example Vendor\n5724-F75\n(C) Copyright Example Vendor  2003\nAll Rights Reserved\nUS Government Users Restricted Rights -Use, duplication or \ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

    
    private MetricContext context;
    
    private DriverException failure;
    
    /**
     * Package-private, so failures are only created inside the engine.
     */
    Failure(MetricContext context, DriverException failure) {
        this.failure = failure;
        this.context = context;
    }

    public MetricContext getContext() {
        return context;
    }

    public DriverException getFailure() {
        return failure;
    }
}
