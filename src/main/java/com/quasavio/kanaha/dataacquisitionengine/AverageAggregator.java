package com.quasavio.kanaha.dataacquisitionengine;

import java.util.Collection;
import java.util.Iterator;

/**
 * An AverageAggregator is an Aggregator which computes the arithmetic mean of the values
 * of the children metrics.
 */
class AverageAggregator implements Aggregator {
	public static final String IBM_COPYRIGHT =
		 "Licensed Materials - Property of Examplesoft"              + '\n' +
		  "5724-F75"                                                  + '\n' +
		  "(C) Copyright Examplesoft Inc.  2003"                      + '\n' +
		  "All Rights Reserved"                                       + '\n' +
		  "US Government Users Restricted Rights -Use, duplication or "+ '\n' +
		  "disclosure restricted by GSA ADP Schedule Contract with Examplesoft Inc.";

	/** @see Aggregator#value(Collection metrics) Aggregator.value() */
	public double value(Collection metrics) {
		double sum = 0;
		int count = 0;
		Iterator i = metrics.iterator();
		while (i.hasNext()) {
			MetricFilter metric = (MetricFilter)i.next();
			if (metric.available()) {
				sum += metric.value();
				count++;
			}
		}
		// When no child is available the result is 0.0, not NaN, so callers cannot tell "no data"
		// from a real zero.
		return (count > 0? sum / count : 0.0);
	}
}
