package com.quasavio.kanaha.dataacquisitionengine;

/**
 * Receives each sample once it has been taken.
 * 
 */
public interface SampleListener {

    public static final String IBM_COPYRIGHT = "Licensed Materials - Property of Example Corp.\n5724-F75\n(C) Copyright Example Corp.  2003\nAll Rights Reserved\nUS Government Users Restricted Rights -Use, duplication or \ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    /**
     * Called when a new sample is ready
     */
    public void onSample(Sample sample);
}
