package com.quasavio.kanaha.jms.invocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the listeners that invocations of a type are delivered to.
 */
public class InvocationFactory {

	/**
	 * One shared instance. addListener is synchronized for callers on different threads.
	 */
	private static InvocationFactory instance = new InvocationFactory();

	// Class of the listener interface -> List of listeners
	private Map listeners = new HashMap();

	public static InvocationFactory getInstance() {
		return instance;
	}

	/**
	 * Adds a listener for invocations of the given type.
	 */
	public synchronized void addListener(Object listener, Class type) {
		List list = (List)listeners.get(type);
		if (list == null) {
			list = new ArrayList();
			listeners.put(type, list);
		}
		// Adding a listener twice keeps it twice. Nothing in this class removes one.
		list.add(listener);
	}
}
