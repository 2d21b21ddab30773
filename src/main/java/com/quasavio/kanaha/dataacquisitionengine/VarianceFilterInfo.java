/*
 * Holds the settings for variance filters, a window size defaulting to 50 and optional min and max
 * bounds where -1.0 means unset, read from an XML element's attributes or from a property map. It
 * builds a VarianceFilter from these settings and gives it a child built from childInfo.
 * getDefaultFilterInfo lazily creates one shared instance that keeps the defaults.
 */
package com.quasavio.kanaha.dataacquisitionengine;

import java.util.Map;

import org.apache.log4j.Logger;
import org.jdom.Element;

public class VarianceFilterInfo extends FilterInfo {
    public static final String IBM_COPYRIGHT = 
        "Licensed Materials - Property of Acme\n5724-F75\n" +
        "(C) Copyright Acme Ltd.  2003\nAll Rights Reserved\n" +
        "US Government Users Restricted Rights -Use, duplication " +
        "or \ndisclosure restricted by GSA ADP Schedule Contract " +
        "with Acme Ltd.";

    private static Logger log = 
        Logger.getLogger(VarianceFilterInfo.class);

    private static final int WINDOW_SIZE = 50;
    int windowSize = WINDOW_SIZE;
    double min = -1.0;
    double max = -1.0;
    
    private static MetricInfo defaultFilterInfo = null;

    public VarianceFilterInfo(Element filter) throws SubscriptionException {
        super(-1, "variance-filter");
        loadCoefficients(filter);
    }

    public VarianceFilterInfo() throws SubscriptionException {
        super(-1, "variance-filter");
    }

	/**
	 * Each call builds a new filter with its own buffer, using the parsed coefficients, and its
	 * child from childInfo.
	 */
	MetricFilter newMetric(DataAcquisitionEngineImpl builder, 
    		MetricFilter parent, MetricContext context) 
    		throws SubscriptionException {
    	
    	// Coefficients are copied into the filter at build time, so later loadCoefficients calls
    	// affect only filters built afterwards.
    	Filter filter = new VarianceFilter(context, parent, min, max, windowSize);
    	filter.setChild(childInfo.newMetric(builder, filter, context));
    	return filter;
	}
    
    /**
     * If construction throws, the exception is logged at debug level, null is returned, and the
     * next call tries again.
     */
    public static MetricInfo getDefaultFilterInfo() {
        if (defaultFilterInfo == null) {
            try {
                defaultFilterInfo = new VarianceFilterInfo();
            } catch (SubscriptionException exc) {
                log.debug("Ignored exception", exc);
            }
        }
        return defaultFilterInfo;
    }
    
    /**
     * Absent attributes keep their defaults; a non-numeric value becomes a SubscriptionException
     * wrapping the NumberFormatException, and fields parsed before the bad one keep their new
     * values.
     */
    private void loadCoefficients(Element filter) 
        throws SubscriptionException {
        try {
            String lMin = filter.getAttributeValue("min");
            if (lMin != null) {
                min = Double.parseDouble(lMin);
            }
            String lMax = filter.getAttributeValue("max");
            if (lMax != null) {
                max = Double.parseDouble(lMax);
            }
            String lWindowSize = filter.getAttributeValue("window-size");
            if (lWindowSize != null) {
            	windowSize = Integer.parseInt(lWindowSize);
            }
        } catch (NumberFormatException exc) {
            throw new SubscriptionException(exc);
        }
    }

    /**
     * Reads the optional "<name>.min", "<name>.max" and "<name>.window-size" from the filter's
     * DCM properties; missing ones keep their defaults.
     */
    public void loadCoefficients(Map props) throws SubscriptionException {
        try {
            // Values are cast to String, so a non-String value under one of these keys throws
            // ClassCastException, which is not wrapped as a SubscriptionException.
            if (props.containsKey(getName() + ".min")) {
                min = Double.parseDouble((String) props.get(getName() + ".min"));
            }
            if (props.containsKey(getName() + ".max")) {
                max = Double.parseDouble((String) props.get(getName() + ".max"));
            }
            if (props.containsKey(getName() + ".window-size")) {
                windowSize = Integer.parseInt((String) props.get(getName() + ".window-size"));
            }
        } catch (NumberFormatException exc) {
            throw new SubscriptionException(exc);
        }
    }
}
