package com.quasavio.kanaha.dataacquisitionengine;

/**
 * Creates a new server count metric for the specified context
 */
class ServerCountMetricInfo extends MetricInfo
{
	public static final String IBM_COPYRIGHT = "Licensed Materials - Property of Example Corp.\n5724-F75\n(C) Copyright Example Corp.  2003\nAll Rights Reserved\nUS Government Users Restricted Rights -Use, duplication or \ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	ServerCountMetricInfo()
	{
		// Fixed to the cluster context, the only one ServerCountMetric accepts.
		super(MetricContext.CLUSTER, ClusterDriver.NUMBER_OF_SERVERS);
	}

	/**
	 * Creates a new server count metric filter
	 *
	 * @return new server count metric
	 */
	@Override
	MetricFilter newMetric(DataAcquisitionEngineImpl builder, MetricFilter parent, MetricContext context) throws SubscriptionException
	{
		return new ServerCountMetric(builder, context, parent);
	}
}
