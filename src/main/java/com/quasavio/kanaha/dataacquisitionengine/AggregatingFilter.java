package com.quasavio.kanaha.dataacquisitionengine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A AggregatingFilter is a MetricFilter that aggregates the values of a collection of child
 * MetricFilters.  An Aggregator instance controls how the children values are aggregated.  An 
 * AggregatingFilter is also a DynamicSubscription, which supports changes in the collection of children.
 */
public class AggregatingFilter extends MetricFilter implements DynamicSubscription {
	public static final String IBM_COPYRIGHT =
		 "Licensed Materials - Property of Examplesoft"              + '\n' +
		  "5724-F75"                                                  + '\n' +
		  "(C) Copyright Examplesoft Inc.  2003"                      + '\n' +
		  "All Rights Reserved"                                       + '\n' +
		  "US Government Users Restricted Rights -Use, duplication or "+ '\n' +
		  "disclosure restricted by GSA ADP Schedule Contract with Examplesoft Inc.";

	public static final int AVERAGE = 1;
	public static final int SUMMARY = 2;

	/** The MetricInfo giving the type of the children; children are MetricFilter objects. */
	protected MetricInfo childInfo;
	/** A set containing the context of each MetricFilter child. */
	protected Set children = new HashSet();
	/** A list containing the MetricFilter objects for each child. */
	protected List metrics = new ArrayList();
	/** The DataAcquisitionEngine object to which this filter applies. */
	protected DataAcquisitionEngineImpl builder;
	/** The Aggregator to use to compute the value of this filter. */
	protected Aggregator aggregator;
	/** The ChildFactory to use to obtain the context of children of this filter. */
	protected ChildFactory factory;
	
	/**
	 * Registers itself for dynamic server changes before creating the initial children. If a child
	 * fails to create, the exception propagates and this filter stays registered with the builder.
	 */
	public AggregatingFilter(
			DataAcquisitionEngineImpl builder, MetricContext context, MetricFilter parent, MetricInfo childInfo,
			Aggregator aggregator, ChildFactory factory) 
			throws SubscriptionException
	{
		super(context, parent);
		this.builder = builder;
		this.childInfo = childInfo;
		this.aggregator = aggregator;
		this.factory = factory;
		builder.addDynamicSubscription(this);
		addChildren(factory.getChildren());
	}
	
	/**
	 * Detaches one child: it drops the filter and its context, so a later addServer for the same
	 * context can create a new child.
	 */
	public void removeUp(MetricFilter child) {
		metrics.remove(child);
		children.remove(child.getContext());
		child.setParent(null);
	}
	/**
	 * Tears down the whole subtree. It unregisters first so that no addServer call can add a child
	 * while the children are being removed.
	 */
	public void removeDown() {
		builder.removeDynamicSubscription(this);
		Iterator i = metrics.iterator();
		while (i.hasNext()) {
			MetricFilter metric = (MetricFilter)i.next();
			metric.removeDown();
		}
		metrics.clear();
		children.clear();
	}
	/**
	 * The Aggregator decides how children that are not available are treated. With no children,
	 * the result is whatever the Aggregator returns for an empty list.
	 */
	public double value() {
		return aggregator.value(metrics);
	}	
	/**
	 * Available whenever at least one child exists, even if none of the children has a value yet.
	 */
	public boolean available() {
		return (metrics.size() > 0);
	}
	/** This method causes a new MetricFilter object of type childInfo to be created for this
		filter, with the given MetricContext object. */
	public void addServer(int appId, int clusterId, int serverId) throws SubscriptionException {
		// the cluster id and application id are not used
		MetricContext childContext = factory.getChild(MetricContext.SERVER, serverId);
		addChild(childContext);
	}
	/**
	 * Removal happens through the server's DriverAdapter metrics calling removeUp, so this
	 * subscription has nothing more to do.
	 */
	public void removeServer(int appId, int clusterId, int serverId) throws SubscriptionException {
		// nothing to do; children are removed through removeUp
	}
	
	private void addChildren(Collection children) throws SubscriptionException {
		Iterator i = children.iterator();
		while (i.hasNext()) {
			addChild((MetricContext)i.next());
		}
	}
	
	/**
	 * A null context, meaning the factory does not recognise the child, or a context already
	 * present is ignored. This keeps one filter per context. The context is recorded only after
	 * newMetric succeeds, so a failed creation can be retried.
	 */
	private void addChild(MetricContext childContext) throws SubscriptionException {
		if (childContext != null && !children.contains(childContext)) {
			MetricFilter child = childInfo.newMetric(builder, this, childContext);
			metrics.add(child);
			child.setParent(this);
			children.add(childContext);
		}
	}

	/**
	 * Builds nested XML with the context and child count, followed by each child's XML in
	 * insertion order.
	 */
	public String getXmlString() {
		String out = "<aggregator context='" + context.toString() + "'" + " count='" + metrics.size() + "'>";
		Iterator i = metrics.iterator();
		while (i.hasNext()) {
			MetricFilter metric = (MetricFilter)i.next();
			out += metric.getXmlString();
		}
		out += "</aggregator>";
		return out;
	}
}
