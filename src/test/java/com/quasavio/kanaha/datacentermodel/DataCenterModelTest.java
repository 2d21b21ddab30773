/*
 * Checks the DCM queries against the temp copy that EngineTestSupport points kanaha.dcm at before
 * each test. Each query reads the file when called, so editDcm changes and a changed kanaha.dcm
 * show up at once.
 */
package com.quasavio.kanaha.datacentermodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quasavio.kanaha.dataacquisitionengine.EngineTestSupport;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import org.junit.Test;

/**
 * The queries of the DCM file that the engine's configuration and cluster changes rest on.
 */
public class DataCenterModelTest extends EngineTestSupport {

	/**
	 * Maps objects to their string ids, such as server:11, keeping their order so the lists
	 * compare with equals.
	 */
	private static Collection objectIds(Collection objects) {
		Collection ids = new java.util.ArrayList();
		java.util.Iterator i = objects.iterator();
		while (i.hasNext()) {
			ids.add(((DcmObject)i.next()).getObjectId().toString());
		}
		return ids;
	}

	@Test
	public void queriesReadTheFileAsItIsNow() throws Exception {
		assertEquals(Arrays.asList(new String[] {"server:11", "server:12"}), objectIds(dcm.findServersByClusterId(10)));
		assertNull(dcm.findServer(13).getClusterId());
		// Server 13 joins cluster 10; with no reload, counts and lookups see it, third after 11
		// and 12.
		editDcm("<server id=\"13\"", "<server id=\"13\" cluster-id=\"10\"");
		assertEquals(3, dcm.findNumberOfServersByClusterId(10));
		assertEquals(new Integer(10), dcm.findServer(13).getClusterId());
		assertTrue(dcm.findServer(13).equals(dcm.findServersByClusterId(10).toArray()[2]));
	}

	@Test
	public void devicesAreLinkedToTheirClusters() {
		// Load balancer 41 serves clusters 40 and 120, and each link reads back from both ends;
		// the same holds for cluster admin server 51.
		assertEquals(Arrays.asList(new String[] {"cluster:40", "cluster:120"}), objectIds(dcm.findClustersByLoadBalancerId(41)));
		assertEquals(Arrays.asList(new String[] {"load-balancer:41"}), objectIds(dcm.findLoadBalancersByClusterId(120)));
		assertEquals(Arrays.asList(new String[] {"cluster:50"}), objectIds(dcm.findClustersByClusterAdminServerId(51)));
		assertEquals(Arrays.asList(new String[] {"cluster-admin-server:51"}), objectIds(dcm.findClusterAdminServersByClusterId(50)));
		assertEquals("127.0.0.20", dcm.findManagementIpaddress(41));
		assertEquals("192.0.2.120", ((VirtualIp)dcm.findVirtualIpsByClusterId(120).iterator().next()).getVirtualIpAddress());
		assertEquals(100, dcm.findSwitchPortByNic(114).getVlanId());
		// No cluster has id 11, which belongs to a server, so the lookup gives null.
		assertNull(dcm.findCluster(11));
	}

	@Test
	public void propertiesAreFoundByNameOrPrefixForTheirComponent() {
		String component = KanahaComponent.DATA_ACQUISITION_ENGINE.getId();
		// The prefix lpf matches six KANAHA properties, keyed by their full names such as
		// lpf.order.
		Map lpf = dcm.getProperties(DcmObjectId.KANAHA, component, "lpf");
		assertEquals(6, lpf.size());
		assertEquals("1", lpf.get("lpf.order"));
		assertEquals("average", dcm.getProperty(new DcmObjectId(DcmObjectType.CLUSTER, 10), component, "cpu-utilization.aggregation", null));
		// Server 10 and the other component have no value under these names, so the given default
		// comes back.
		assertEquals("none", dcm.getProperty(new DcmObjectId(DcmObjectType.SERVER, 10), component, "cpu-utilization.aggregation", "none"));
		assertEquals("none", dcm.getProperty(DcmObjectId.KANAHA, "other-component", "polling-period", "none"));
	}

	@Test
	public void aFileThatCannotBeReadFailsTheQuery() {
		// An unreadable path fails with IllegalStateException naming the file; copyDcm resets the
		// property before the next test.
		System.setProperty("kanaha.dcm", dcmFile.getPath() + ".missing");
		try {
			dcm.findServer(11);
			fail();
		} catch (IllegalStateException exc) {
			assertTrue(exc.getMessage().indexOf(".missing") > 0);
		}
	}
}
