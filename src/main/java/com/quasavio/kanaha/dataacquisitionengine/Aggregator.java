package com.quasavio.kanaha.dataacquisitionengine;

import java.util.Collection;

/**
 * An Aggregator is used by an AggregatingFilter to compute the current value of the filter.
 * The collection of MetricFilters is passed in.  value() must check the available() attribute of 
 * each of these MetricFilters to determine if a value exists for the MetricFilter.
 */
interface Aggregator {
	public static final String IBM_COPYRIGHT =
		 "Licensed Materials - Property of Examplesoft"              + '\n' +
		  "5724-F75"                                                  + '\n' +
		  "(C) Copyright Examplesoft Inc.  2003"                      + '\n' +
		  "All Rights Reserved"                                       + '\n' +
		  "US Government Users Restricted Rights -Use, duplication or "+ '\n' +
		  "disclosure restricted by GSA ADP Schedule Contract with Examplesoft Inc.";

	/**
	 * metrics holds MetricFilter objects and may be empty. Implementations must decide what value
	 * to return when no child is available.
	 */
	double value(Collection metrics);
}
