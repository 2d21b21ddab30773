package com.quasavio.kanaha.dataacquisitionengine;

import java.util.Collection;
import java.util.Iterator;

/**
 * <code>FirstAvailableAggregator</code> instances aggregate
 * the values of MetricFilter classes in a non-algorithmic
 * fashion. If the first metric in the collection is
 * unavailable, the next metric will be used, and so on.
 * Metrics after the first available one are never evaluated.
 * If no metric is available, 0 is returned.
 */

class FirstAvailableAggregator implements Aggregator
{
    public static final String IBM_COPYRIGHT = "Licensed Materials - Property of Example Corp.\n5724-F75\n(C) Copyright Example Corp.  2003\nAll Rights Reserved\nUS Government Users Restricted Rights -Use, duplication or \ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    /* (non-Javadoc)
     * @see com.quasavio.kanaha.dataacquisitionengine.Aggregator#value(java.util.Collection)
     */
    public double value(Collection metrics) {
        // An empty collection skips the loop and yields 0, the same result as when no metric is
        // available.
        Iterator metricIter=metrics.iterator();
        while (metricIter.hasNext()) {
            MetricFilter curMetric = (MetricFilter) metricIter.next();
            // Stops at the first available metric, so later metrics are never asked for their
            // value.
            if (curMetric.available()) return curMetric.value();
        }
        return 0;
    }
}
