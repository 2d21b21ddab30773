package com.quasavio.kanaha.datacentermodel;

/**
 * The signals an application can subscribe to; the name is used in the DCM property keys.
 */
public final class SignalType {

	public static final SignalType CPU_UTILIZATION = new SignalType("cpu-utilization");
	public static final SignalType RESPONSE_TIME = new SignalType("response-time");
	public static final SignalType ARRIVAL_RATE = new SignalType("arrival-rate");
	public static final SignalType NUMBER_OF_SERVERS = new SignalType("number-of-servers");

	private String name;

	/**
	 * Private, so only the four constants exist and types compare with ==.
	 */
	private SignalType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
