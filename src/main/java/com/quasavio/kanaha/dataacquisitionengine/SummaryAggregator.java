/*
 * Sums the values of a collection of metric filters, skipping any filter that reports itself
 * unavailable; an empty collection gives 0.0.
 */
package com.quasavio.kanaha.dataacquisitionengine;

import java.util.Collection;
import java.util.Iterator;

class SummaryAggregator implements Aggregator {
    public static final String IBM_COPYRIGHT = 
        "Licensed Materials - Property of Acme\n5724-F75\n" +
        "(C) Copyright Acme Ltd.  2003\nAll Rights Reserved\n" +
        "US Government Users Restricted Rights -Use, duplication " +
        "or \ndisclosure restricted by GSA ADP Schedule Contract " +
        "with Acme Ltd.";

    boolean availableOnly = false;

    /**
     * The only constructor sets availableOnly, so every instance ignores unavailable metrics and
     * the field's initial false is overwritten.
     */
    SummaryAggregator() {
        availableOnly = true;
    }

    public double value(Collection metrics) {
        if (metrics.size() <= 0) {
            return 0.0;
        }
        double sum = 0.0;
        Iterator i = metrics.iterator();
        while (i.hasNext()) {
            MetricFilter metric = (MetricFilter) i.next();
            // Skipped metrics add nothing, so if all are unavailable the sum is 0.0, the same as
            // for an empty input.
            if (availableOnly && !metric.available()) {
                continue;
            }
            sum += metric.value();
        }
        return sum;
    }
}
