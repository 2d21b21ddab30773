/*
 * Defines the product's error codes as a closed set of constants whose constructor is private, so
 * callers can compare codes by identity, as the tests do with assertSame. Each code pairs a name
 * with a MessageFormat pattern. toString returns the name, and KanahaApplicationException fills
 * the pattern with its parameters.
 */
package com.quasavio.kanaha.util.exception;

/**
 * The error codes of the product. Each has a message whose placeholders {0}, {1} take the
 * parameters of the exception that carries it.
 */
public final class ErrorCode {

	/**
	 * Takes two parameters, device then context. If only one parameter is given, MessageFormat
	 * leaves {1} as literal text.
	 */
	public static final ErrorCode daeCannotLoadDriver = new ErrorCode("daeCannotLoadDriver", "No driver class is configured for device {0} in context {1}.");
	/**
	 * A KanahaApplicationException built from a cause fills {0} with String.valueOf of that cause.
	 */
	public static final ErrorCode daeDriverException = new ErrorCode("daeDriverException", "Driver failure for {0}.");
	public static final ErrorCode daeDriverTimeout = new ErrorCode("daeDriverTimeout", "The driver for {0} timed out.");
	public static final ErrorCode daeInvalidConfig = new ErrorCode("daeInvalidConfig", "Invalid driver configuration for {0}.");
	public static final ErrorCode daeInvalidDeviceType = new ErrorCode("daeInvalidDeviceType", "No driver exists for the device type of {0}.");
	public static final ErrorCode daeInvalidIPAddress = new ErrorCode("daeInvalidIPAddress", "Invalid IP address {0} for {1}.");
	public static final ErrorCode daeInvalidSubscriptionContext = new ErrorCode("daeInvalidSubscriptionContext", "Signal {0} cannot be subscribed to in context {1}.");
	public static final ErrorCode daeNoSuchClusterOnLoadBalancer = new ErrorCode("daeNoSuchClusterOnLoadBalancer", "The cluster of {0} is not configured on load balancer {1}.");
	public static final ErrorCode daeSubscriptionException = new ErrorCode("daeSubscriptionException", "Subscription failed: {0}");
	/**
	 * Has no placeholders, so any parameters given are ignored.
	 */
	public static final ErrorCode daeThreadDied = new ErrorCode("daeThreadDied", "A data acquisition thread died.");
	public static final ErrorCode daeTooManyTasks = new ErrorCode("daeTooManyTasks", "Too many polling tasks: a driver was not started.");
	/**
	 * The name is used exactly as spelled here as the toString value and the log prefix.
	 */
	public static final ErrorCode daeUknownMetric = new ErrorCode("daeUknownMetric", "Unknown metric {0} in context {1}.");
	public static final ErrorCode daeUnknownAggregation = new ErrorCode("daeUnknownAggregation", "Unknown aggregation {0}.");
	public static final ErrorCode daeUnknownDriverType = new ErrorCode("daeUnknownDriverType", "Unknown device type {0}.");
	public static final ErrorCode daeUnknownSignal = new ErrorCode("daeUnknownSignal", "Unknown signal {0} for cluster {1}.");
	public static final ErrorCode daeUnsupportedContext = new ErrorCode("daeUnsupportedContext", "Unsupported context {0}.");
	/**
	 * Also takes one parameter, which the cause-taking constructor fills in.
	 */
	public static final ErrorCode unexpectedKanahaException = new ErrorCode("unexpectedKanahaException", "Unexpected error: {0}");

	private String name;
	private String message;

	/**
	 * Private, so the constants above are the only instances.
	 */
	private ErrorCode(String name, String message) {
		this.name = name;
		this.message = message;
	}

	/** Returns the message, with its placeholders. */
	public String getMessage() {
		// MessageFormat reads a single quote as quoting, so an apostrophe in a message must be
		// doubled to show up.
		return message;
	}

	public String toString() {
		// getLogString puts this name before the formatted message.
		return name;
	}
}
