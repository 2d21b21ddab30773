/*
 * Answers every CommonUC query by parsing the DCM file again through elements(). It then filters
 * the root's children with select by element name and an integer attribute, and wraps the matches
 * as DcmObject subclasses through objects(). No state is kept between calls, so each query sees
 * edits made to the file since the last one. Single lookups return the first match in document
 * order, or null. Collection queries return new lists, which are empty when nothing matches.
 * findClustersOf parses the file once and answers both of its lookups from that parse.
 */
package com.quasavio.kanaha.datacentermodel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * The DCM kept in an XML file, named by the system property kanaha.dcm (default dcm.xml). Each
 * object is a child of the root element, named after its DcmObjectType and holding its property
 * elements; objects refer to others by id attributes. Every query reads the file as it is then.
 */
class DataAcquisitionEngineUCImpl implements DataAcquisitionEngineUC {

	/**
	 * Returns null when no server element carries this id.
	 */
	public Server findServer(int serverId) {
		return (Server)findObject(DcmObjectType.SERVER, serverId);
	}

	public Cluster findCluster(int clusterId) {
		return (Cluster)findObject(DcmObjectType.CLUSTER, clusterId);
	}

	public Collection findServersByClusterId(int clusterId) {
		return objects(select(elements(), DcmObjectType.SERVER, "cluster-id", clusterId));
	}

	/**
	 * Builds every Server of the cluster only to count them, so the cost is one full parse.
	 */
	public int findNumberOfServersByClusterId(int clusterId) {
		return findServersByClusterId(clusterId).size();
	}

	public LoadBalancer findLoadBalancer(int loadBalancerId) {
		return (LoadBalancer)findObject(DcmObjectType.LOAD_BALANCER, loadBalancerId);
	}

	public Collection findLoadBalancersByClusterId(int clusterId) {
		// Matches load balancers whose space-separated clusters list contains the id, so
		// clusters="10 40" matches both 10 and 40.
		return objects(select(elements(), DcmObjectType.LOAD_BALANCER, "clusters", clusterId));
	}

	public Collection findClustersByLoadBalancerId(int loadBalancerId) {
		return findClustersOf(DcmObjectType.LOAD_BALANCER, loadBalancerId);
	}

	public ClusterAdminServer findClusterAdminServer(int clusterAdminServerId) {
		return (ClusterAdminServer)findObject(DcmObjectType.CLUSTER_ADMIN_SERVER, clusterAdminServerId);
	}

	public Collection findClusterAdminServersByClusterId(int clusterId) {
		return objects(select(elements(), DcmObjectType.CLUSTER_ADMIN_SERVER, "clusters", clusterId));
	}

	public Collection findClustersByClusterAdminServerId(int clusterAdminServerId) {
		return findClustersOf(DcmObjectType.CLUSTER_ADMIN_SERVER, clusterAdminServerId);
	}

	public String findManagementIpaddress(int systemId) {
		// With a null type, elements of any type match, so an id shared by two types resolves to
		// whichever comes first in the file. The result is also null when that element has no
		// management-ip attribute.
		Iterator i = select(elements(), null, "id", systemId).iterator();
		return (i.hasNext() ? ((Element)i.next()).getAttributeValue("management-ip") : null);
	}

	public Collection findVirtualIpsByClusterId(int clusterId) {
		return objects(select(elements(), DcmObjectType.VIRTUAL_IP, "cluster-id", clusterId));
	}

	public Collection findNicsBySystemId(int systemId) {
		return objects(select(elements(), DcmObjectType.NIC, "system-id", systemId));
	}

	public SwitchPort findSwitchPortByNic(int nicId) {
		// Only the first switch port with this nic-id is returned; any others are ignored.
		Iterator i = objects(select(elements(), DcmObjectType.SWITCH_PORT, "nic-id", nicId)).iterator();
		return (i.hasNext() ? (SwitchPort)i.next() : null);
	}

	public String getProperty(DcmObjectId objectId, String componentId, String name, String defaultValue) {
		// Returns defaultValue both when no property matches and when the matching property has no
		// value attribute.
		String value = (String)findProperties(objectId, componentId, name, false).get(name);
		return (value != null ? value : defaultValue);
	}

	public Map getProperties(DcmObjectId objectId, String componentId, String prefix) {
		// An empty prefix matches every named property of the component.
		return findProperties(objectId, componentId, prefix, true);
	}

	// Reads the root's children from the DCM file as it is now
	private List elements() {
		// The property is read on each call, so the file can be switched between queries; a
		// relative name resolves against the working directory.
		String file = System.getProperty("kanaha.dcm", "dcm.xml");
		try {
			// Parse errors and I/O errors both become the unchecked IllegalStateException, so
			// query methods declare no exceptions.
			return new SAXBuilder().build(new File(file)).getRootElement().getChildren();
		} catch (JDOMException exc) {
			throw new IllegalStateException("Cannot read the DCM file " + file + ": " + exc.getMessage());
		} catch (IOException exc) {
			throw new IllegalStateException("Cannot read the DCM file " + file + ": " + exc.getMessage());
		}
	}

	// Selects the elements of a type (any type when null) whose attribute holds the value, or
	// lists it among space-separated values
	private static List select(List elements, DcmObjectType type, String attribute, int value) {
		List result = new ArrayList();
		Iterator i = elements.iterator();
		while (i.hasNext()) {
			Element element = (Element)i.next();
			if ((type == null || type.getName().equals(element.getName()))
					&& Arrays.asList(element.getAttributeValue(attribute, "").trim().split("\\s+")).contains(Integer.toString(value))) {
				result.add(element);
			}
		}
		return result;
	}

	private DcmObject findObject(DcmObjectType type, int id) {
		Iterator i = objects(select(elements(), type, "id", id)).iterator();
		return (i.hasNext() ? (DcmObject)i.next() : null);
	}

	// The clusters listed in the clusters attribute of a load balancer or cluster admin server
	private Collection findClustersOf(DcmObjectType type, int id) {
		// Both lookups use this one parse, so they see the same version of the file.
		List elements = elements();
		List result = new ArrayList();
		Iterator i = select(elements, type, "id", id).iterator();
		while (i.hasNext()) {
			String[] clusterIds = ((Element)i.next()).getAttributeValue("clusters", "").trim().split("\\s+");
			for (int j = 0; j < clusterIds.length; j++) {
				// Skips the single empty token produced by a missing or blank clusters attribute.
				// A non-integer token makes parseInt throw NumberFormatException.
				if (clusterIds[j].length() > 0) {
					// An id with no cluster element adds nothing, and an id listed twice adds its
					// cluster twice.
					result.addAll(objects(select(elements, DcmObjectType.CLUSTER, "id", Integer.parseInt(clusterIds[j]))));
				}
			}
		}
		return result;
	}

	private Map findProperties(DcmObjectId objectId, String componentId, String name, boolean prefix) {
		Map result = new HashMap();
		Iterator i = select(elements(), objectId.getType(), "id", objectId.getId()).iterator();
		while (i.hasNext()) {
			Iterator properties = ((Element)i.next()).getChildren("property").iterator();
			while (properties.hasNext()) {
				Element property = (Element)properties.next();
				String key = property.getAttributeValue("name", "");
				// A property with no component attribute never matches, because equals(null) is
				// false.
				if (componentId.equals(property.getAttributeValue("component"))
						&& (prefix ? key.startsWith(name) : key.equals(name))) {
					// Among properties with the same name, the later one in the file overwrites
					// the earlier; the stored value may be null.
					result.put(key, property.getAttributeValue("value"));
				}
			}
		}
		return result;
	}

	// Builds the DcmObject of each element
	private static List objects(List elements) {
		List result = new ArrayList();
		Iterator i = elements.iterator();
		while (i.hasNext()) {
			Element element = (Element)i.next();
			String name = element.getName();
			// Elements of other types, such as application or kanaha, are dropped, so no query
			// returns them.
			if (name.equals(DcmObjectType.CLUSTER.getName())) {
				result.add(new Cluster(element));
			} else if (name.equals(DcmObjectType.SERVER.getName())) {
				result.add(new Server(element));
			} else if (name.equals(DcmObjectType.LOAD_BALANCER.getName())) {
				result.add(new LoadBalancer(element));
			} else if (name.equals(DcmObjectType.CLUSTER_ADMIN_SERVER.getName())) {
				result.add(new ClusterAdminServer(element));
			} else if (name.equals(DcmObjectType.NIC.getName())) {
				result.add(new Nic(element));
			} else if (name.equals(DcmObjectType.VIRTUAL_IP.getName())) {
				result.add(new VirtualIp(element));
			} else if (name.equals(DcmObjectType.SWITCH_PORT.getName())) {
				result.add(new SwitchPort(element));
			}
		}
		return result;
	}
}
