package com.quasavio.kanaha.dataacquisitionengine;

import java.util.Collection;

/**
 * A ChildFactory is an object used to create new MetricContext for children of
 * a MetricFilter or to create a Collection of context for all children of a filter.
 * Once created the children context are used to create MetricFilters for these
 * children.
 */
interface ChildFactory {
	public static final String IBM_COPYRIGHT =
		 "Licensed Materials - Property of Examplesoft"              + '\n' +
		  "5724-F75"                                                  + '\n' +
		  "(C) Copyright Examplesoft Inc.  2003"                      + '\n' +
		  "All Rights Reserved"                                       + '\n' +
		  "US Government Users Restricted Rights -Use, duplication or "+ '\n' +
		  "disclosure restricted by GSA ADP Schedule Contract with Examplesoft Inc.";

	/** Returns the context for a specific child with the given type and id, or null if the child does not exist. */
	public MetricContext getChild(int type, int id);
	/** Returns the contexts for all of the children. */
	public Collection getChildren();
}
