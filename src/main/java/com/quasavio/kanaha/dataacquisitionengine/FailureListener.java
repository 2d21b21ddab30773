package com.quasavio.kanaha.dataacquisitionengine;

/**
 * Receives failures raised by drivers or rules.
 */
public interface FailureListener {
    public static final String IBM_COPYRIGHT = 
        "Licensed Materials - Property of Example Vendor\n5724-F75\n(C) Copyright Example Vendor  2003\nAll Rights Reserved\nUS Government Users Restricted Rights -Use, duplication or \ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

    /**
     * Called when a driver or rule raised an error.
     * @param failure the failure raised by a driver or rule
     */
    void onFailure(Failure failure);
}
