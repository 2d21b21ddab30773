package com.quasavio.kanaha.datacentermodel;

/**
 * The kinds of objects in the data center model; the name is the element name in the DCM file.
 */
public final class DcmObjectType {

	/**
	 * Each name must equal the element name in the DCM file, because select and objects compare
	 * names textually.
	 */
	public static final DcmObjectType KANAHA = new DcmObjectType("kanaha");
	public static final DcmObjectType APPLICATION = new DcmObjectType("application");
	public static final DcmObjectType CLUSTER = new DcmObjectType("cluster");
	public static final DcmObjectType SERVER = new DcmObjectType("server");
	public static final DcmObjectType LOAD_BALANCER = new DcmObjectType("load-balancer");
	public static final DcmObjectType CLUSTER_ADMIN_SERVER = new DcmObjectType("cluster-admin-server");
	public static final DcmObjectType NIC = new DcmObjectType("nic");
	public static final DcmObjectType VIRTUAL_IP = new DcmObjectType("virtual-ip");
	public static final DcmObjectType SWITCH_PORT = new DcmObjectType("switch-port");

	private String name;

	/**
	 * Private, so the constants are the only instances and == compares types.
	 */
	private DcmObjectType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
