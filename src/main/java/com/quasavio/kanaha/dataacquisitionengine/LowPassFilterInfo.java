/*
 * Holds a low-pass filter's settings, read from a property map keyed by the filter's name, and
 * builds LowPassFilter nodes from them. loadCoefficients must run before newMetric, either from
 * the named constructor or directly after the no-argument one, because the filter's constructor
 * reads the length of the coefficient arrays.
 */
package com.quasavio.kanaha.dataacquisitionengine;

import java.util.Map;

/**
 * This class holds the low-pass filter information
 */
public class LowPassFilterInfo extends FilterInfo
{
    public static final String IBM_COPYRIGHT = "Licensed Materials - Property of Example Corp.\n5724-F75\n(C) Copyright Example Corp.  2003\nAll Rights Reserved\nUS Government Users Restricted Rights -Use, duplication or \ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    double[] inputCoEffs;
    double[] outputCoEffs;
    /**
     * A negative min or max, as in these defaults, turns that clamp off in LowPassFilter. A
     * threshold of 0.0 never zeroes a value, because no absolute value is below it.
     */
    double min=-1;
    double max=-1;
    double threshold=0.0;
    
    public LowPassFilterInfo(String name, Map filter) throws SubscriptionException
    {
        super(-1, name);
        loadCoefficients(filter);
    }

    public LowPassFilterInfo()
    {
        super(-1, null);
    }

    MetricFilter newMetric(DataAcquisitionEngineImpl builder, MetricFilter parent, MetricContext context) throws SubscriptionException
    {
        // The filter is created first so it can be passed as its child's parent. The coefficient
        // arrays are handed over by reference, not copied.
        Filter filter =  new LowPassFilter(context, parent, min, max, threshold, inputCoEffs, outputCoEffs);
        MetricFilter child = childInfo.newMetric(builder, filter, context); 
        filter.setChild(child);
        return filter;
    }
    
    public void loadCoefficients(Map props) throws SubscriptionException
    {
        try
        {
            // A missing order or coefficient key reaches parseInt or parseDouble as null. parseInt
            // throws NumberFormatException for that and parseDouble NullPointerException; both
            // become a SubscriptionException.
            int order = Integer.parseInt((String) props.get(getName() + ".order"));
            // An order of n needs n+1 coefficients in each array, read from keys ending 0 to n;
            // for order 2 under the name f, these are f.input-coefficient.0 through
            // f.input-coefficient.2. Index 0 of the output array is the divisor in LowPassFilter.
            inputCoEffs = new double[order + 1];
            outputCoEffs = new double[order + 1];
            for (int i = 0; i <= order; i++)
            {
                inputCoEffs[i] = Double.parseDouble((String) props.get(getName() + ".input-coefficient." + i));
                outputCoEffs[i] = Double.parseDouble((String) props.get(getName() + ".output-coefficient." + i));
            }
            if (props.containsKey(getName() + ".min"))
            {
                min = Double.parseDouble((String) props.get(getName() + ".min"));
            }
            if (props.containsKey(getName() + ".max"))
            {
                max = Double.parseDouble((String) props.get(getName() + ".max"));
            }
            if (props.containsKey(getName() + ".threshold"))
            {
                threshold = Double.parseDouble((String) props.get(getName() + ".threshold"));
            }
        }
        catch (NumberFormatException exc)
        {
            throw new SubscriptionException(exc);
        }
        catch (NullPointerException exc)
        {
            throw new SubscriptionException(exc);
        }
    }
}
