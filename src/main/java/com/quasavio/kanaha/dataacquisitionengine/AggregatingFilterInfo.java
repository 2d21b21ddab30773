package com.quasavio.kanaha.dataacquisitionengine;

/**
 * An instance of an AggregatingFilterInfo is a MetricInfo used to create AggregatingFilters
 * over a collection of children whose values are aggregated by the filter.
 */
class AggregatingFilterInfo extends MetricInfo {
	public static final String IBM_COPYRIGHT =
		 "Licensed Materials - Property of Examplesoft"              + '\n' +
		  "5724-F75"                                                  + '\n' +
		  "(C) Copyright Examplesoft Inc.  2003"                      + '\n' +
		  "All Rights Reserved"                                       + '\n' +
		  "US Government Users Restricted Rights -Use, duplication or "+ '\n' +
		  "disclosure restricted by GSA ADP Schedule Contract with Examplesoft Inc.";


	/** The MetricInfo giving the type of the children; children are MetricFilter objects. */
	MetricInfo childInfo;
	/** The ChildFactory object providing context for children of a filter. */
	ChildFactory childFactory;
	/** The Aggregator which is used to compute the value of the filter. */
	Aggregator aggregator;
	
	/**
	 * contextType is the type of context this filter applies to. Every filter created from this
	 * info shares the same childInfo, factory and Aggregator instances.
	 */
	AggregatingFilterInfo(int contextType, MetricInfo childrenInfo, ChildFactory childFactory, Aggregator aggregator) {
		super(contextType, "aggregator");
		this.childInfo = childrenInfo;
		this.childFactory = childFactory;
		this.aggregator = aggregator;
	}
	
	/**
	 * Each call builds a new AggregatingFilter, which immediately creates its children from
	 * childFactory.getChildren().
	 */
	MetricFilter newMetric(DataAcquisitionEngineImpl builder, MetricFilter parent, MetricContext context) throws SubscriptionException {
		return new AggregatingFilter(builder, context, parent, childInfo, aggregator, childFactory);
	}
}
