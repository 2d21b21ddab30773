/*
 * Tests the engine built by newEngine against the tests' DCM, using devices started with
 * device(address, lines of OID, type and value). Values are checked with awaitValue, subscription
 * trees with getXmlString, and refusals by comparing error codes by identity. Both the factory's
 * default config and the failure listeners are shared beyond one engine, so each test that changes
 * them undoes the change in finally. Cluster-change tests edit the DCM before they notify the
 * engine, because the engine accepts a server only once the DCM shows it in the cluster.
 */
package com.quasavio.kanaha.dataacquisitionengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quasavio.ejb.resource.ClusterChangeListener;
import com.quasavio.kanaha.datacentermodel.SignalType;
import com.quasavio.kanaha.util.exception.ErrorCode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The jobs of the engine, as DataAcquisitionEngineFactory joins it, on the tests' DCM.
 */
public class DataAcquisitionEngineTest extends EngineTestSupport {

	/**
	 * Readings are appended to this prefix. The assertions show that 40 and 20 appear in signals
	 * as 0.4 and 0.2.
	 */
	static final String AIX_LOAD = "1.3.6.1.4.1.2.6.191.1.2.1.0 integer ";

	private void startServers() throws IOException {
		device("127.0.0.11", AIX_LOAD + "40\n");
		device("127.0.0.12", AIX_LOAD + "20\n");
	}

	@Test
	public void pollingPeriodComesFromTheDcmAndTheDefaultConfigCanBeReplaced() throws Exception {
		assertEquals(1000, new DefaultConfigHandler(dcm).getPollingPeriod());
		editDcm("\"polling-period\" value=\"1000\"", "\"polling-period\" value=\"soon\"");
		// Both an unparsable value ("soon") and a missing property fall back to 20000.
		assertEquals(20000, new DefaultConfigHandler(dcm).getPollingPeriod());
		editDcm("name=\"polling-period\"", "name=\"other\"");
		assertEquals(20000, new DefaultConfigHandler(dcm).getPollingPeriod());

		// Sends every cluster's metric lookup to cluster 20, so a cluster 10 subscription
		// describes Server:21. Resetting to null in finally restores the normal config for later
		// tests.
		DataAcquisitionEngineFactory.setDefaultConfig(new DefaultConfigHandler(dcm) {
			public MetricInfo getMetricInfo(int clusterId, SignalType type) throws SubscriptionException {
				return super.getMetricInfo(20, type);
			}
		});
		try {
			assertTrue(newEngine().subscribe(10, SignalType.CPU_UTILIZATION).getXmlString().indexOf("Server:21") > 0);
		} finally {
			DataAcquisitionEngineFactory.setDefaultConfig(null);
		}
	}

	@Test
	public void clusterSignalsAggregateTheirServers() throws Exception {
		startServers();
		newEngine();
		Signal average = engine.subscribe(10, SignalType.CPU_UTILIZATION);
		Signal accumulation = engine.subscribe(20, SignalType.CPU_UTILIZATION);
		Signal firstAvailable = engine.subscribe(30, SignalType.CPU_UTILIZATION);
		engine.startPolling();
		// The average of 0.4 and 0.2 is 0.3, and count='2' in the XML shows both servers were
		// aggregated.
		Sample sample = awaitValue(average, 0.3);
		assertTrue(average.available(sample));
		assertTrue(average.getXmlString(sample).indexOf("' available='true'><aggregator context='Cluster:10/cluster:10' count='2'>") > 0);
		// The expected 0.6 is 0.4 + 0.2 summed, and 0.4 is a single server's reading.
		awaitValue(accumulation, 0.6);
		awaitValue(firstAvailable, 0.4);
	}

	@Test
	public void serverSignalIsPolledAndUnaggregatedSignalsAreRefused() throws Exception {
		startServers();
		Signal server = newEngine().subscribe(10, 12, SignalType.CPU_UTILIZATION);
		engine.startPolling();
		awaitValue(server, 0.2);
		try {
			// Number-of-servers is refused in a server context with daeInvalidSubscriptionContext.
			engine.subscribe(10, 12, SignalType.NUMBER_OF_SERVERS);
			fail();
		} catch (SubscriptionException exc) {
			assertSame(ErrorCode.daeInvalidSubscriptionContext, exc.getErrorCode());
		}
	}

	@Test
	public void clusterSignalsComeFromLoadBalancersAndClusterAdminServers() throws Exception {
		device("127.0.0.20", ".1.3.6.1.4.1.1872.2.1.5.5.1.2.1 ipaddress 192.0.2.99\n"
			+ ".1.3.6.1.4.1.1872.2.1.5.5.1.2.3 ipaddress 192.0.2.40\n"
			+ ".1.3.6.1.4.1.1872.2.1.5.7.1.1.1.1 integer 1\n"
			+ ".1.3.6.1.4.1.1872.2.1.5.7.1.1.3.2 integer 3\n"
			+ ".1.3.6.1.4.1.1872.2.1.5.7.1.4.3.2 integer 7\n"
			+ "1.3.6.1.4.1.1872.2.1.8.2.7.1.2.7 gauge 250\n");
		newEngine();
		Signal loadBalancers = engine.subscribe(40, SignalType.ARRIVAL_RATE);
		Signal adminServers = engine.subscribe(50, SignalType.ARRIVAL_RATE);
		engine.startPolling();
		awaitValue(loadBalancers, 250);
		awaitValue(adminServers, 100);
	}

	@Test
	public void numberOfServersFollowsClusterChanges() throws Exception {
		Signal count = newEngine().subscribe(10, SignalType.NUMBER_OF_SERVERS);
		engine.startPolling();
		awaitValue(count, 2);
		// The DCM is edited before the notification, because otherwise the engine ignores it (see
		// the next test). Removing server 11 takes effect without any edit.
		editDcm("<server id=\"13\"", "<server id=\"13\" cluster-id=\"10\"");
		((ClusterChangeListener)engine).addServerToCluster(10, 13);
		awaitValue(count, 3);
		((ClusterChangeListener)engine).removeServerFromCluster(10, 11);
		awaitValue(count, 2);
	}

	@Test
	public void clusterChangesAddAndRemoveServersOfAggregatedSignals() throws Exception {
		Signal signal = newEngine().subscribe(10, SignalType.CPU_UTILIZATION);
		ClusterChangeListener listener = (ClusterChangeListener)engine;
		// Before the edit, the DCM does not place server 13 in cluster 10, so the count stays at
		// 2.
		listener.addServerToCluster(10, 13);
		assertTrue(signal.getXmlString().indexOf("count='2'") > 0);
		editDcm("<server id=\"13\"", "<server id=\"13\" cluster-id=\"10\"");
		listener.addServerToCluster(10, 13);
		assertTrue(signal.getXmlString().indexOf("count='3'") > 0);
		// One driver adapter per server: 11, 12 and 13 make 3.
		assertEquals(3, ((DataAcquisitionEngineImpl)engine).getDriverAdapters().size());

		listener.removeServerFromCluster(10, 11);
		assertTrue(signal.getXmlString().indexOf("count='2'") > 0);
		assertTrue(signal.getXmlString().indexOf("Server:11") < 0);
		assertEquals(2, ((DataAcquisitionEngineImpl)engine).getDriverAdapters().size());

		// Unknown server or cluster ids throw nothing and leave the signal unchanged.
		listener.addServerToCluster(10, 999);
		listener.addServerToCluster(999, 13);
		listener.removeServerFromCluster(10, 999);
		listener.removeServerFromCluster(999, 12);
		assertTrue(signal.getXmlString().indexOf("count='2'") > 0);
	}

	@Test
	public void unsubscribeFreesTheSlotAndCancelsDriversWithoutMetrics() throws Exception {
		DataAcquisitionEngineImpl impl = (DataAcquisitionEngineImpl)newEngine();
		Signal cluster = engine.subscribe(10, SignalType.CPU_UTILIZATION);
		Signal server = engine.subscribe(10, 11, SignalType.CPU_UTILIZATION);
		assertEquals(2, impl.getDriverAdapters().size());
		engine.unsubscribe(cluster);
		assertNull(impl.getSignals().get(cluster.index));
		// Server 11's adapter remains because the server signal still uses it.
		assertEquals(1, impl.getDriverAdapters().size());
		// The freed slot is reused by the next subscription.
		assertEquals(cluster.index, engine.subscribe(20, SignalType.CPU_UTILIZATION).index);
		engine.unsubscribe(server);
		// Only cluster 20's adapters remain once no signal uses server 11.
		assertEquals(2, impl.getDriverAdapters().size());
	}

	@Test
	public void pollingStartsAndStopsAndListenersComeAndGo() throws Exception {
		startServers();
		Signal signal = newEngine().subscribe(10, SignalType.CPU_UTILIZATION);
		final List other = new ArrayList();
		SampleListener listener = new SampleListener() {
			public void onSample(Sample sample) {
				other.add(sample);
			}
		};
		engine.addSampleListener(listener);
		engine.startPolling();
		awaitValue(signal, 0.3);
		// At least one sample reached the second listener before it was removed.
		assertFalse(other.isEmpty());
		engine.removeSampleListener(listener);
		other.clear();
		// samples is the support class's own record. After the removal it keeps growing while
		// other stays empty.
		int seen = samples.size();
		awaitValue(signal, 0.3);
		assertTrue(samples.size() > seen);
		assertTrue(other.isEmpty());

		engine.stopPolling();
		// The 500 ms lets a sample already in flight arrive before the baseline; the following 2.5
		// s, over two 1000 ms periods, must add none.
		Thread.sleep(500);
		seen = samples.size();
		Thread.sleep(2500);
		assertEquals(seen, samples.size());
	}

	@Test
	public void failuresAndTheFirstSuccessAfterThemReachFailureListeners() throws Exception {
		final List failures = new ArrayList();
		FailureListener listener = new FailureListener() {
			public void onFailure(Failure failure) {
				synchronized (failures) {
					failures.add(failure);
				}
			}
		};
		// The registration is static and shared by all engines, so it is removed in finally to
		// keep later tests from collecting failures.
		DataAcquisitionEngineImpl.addFailureListener(listener);
		try {
			newEngine().subscribe(60, SignalType.CPU_UTILIZATION);
			Signal timedOut = engine.subscribe(70, SignalType.CPU_UTILIZATION);
			engine.startPolling();
			// Before any device is started here, server 61 fails with an IOException wrapped in
			// daeDriverException, and server 71 times out.
			DriverException silent = awaitFailure(failures, 61, ErrorCode.daeDriverException).getFailure();
			assertTrue(silent.getNestedException() instanceof IOException);
			awaitFailure(failures, 71, ErrorCode.daeDriverTimeout);

			device("127.0.0.15", AIX_LOAD + "40\n");
			// A Failure with no DriverException marks the driver's recovery.
			assertNull(awaitFailure(failures, 61, null).getFailure());
			// the clone of the timed-out driver gets a new connection and recovers
			device("127.0.0.16", AIX_LOAD + "40\n");
			assertNull(awaitFailure(failures, 71, null).getFailure());
			awaitValue(timedOut, 0.4);
		} finally {
			DataAcquisitionEngineImpl.removeFailureListener(listener);
		}
	}

	// Waits up to 20 s for a failure with the code (null: the first success) of a server's driver
	private static Failure awaitFailure(List failures, int serverId, ErrorCode code) throws InterruptedException {
		// 100 tries of 200 ms each give the 20 s limit.
		for (int i = 0; i < 100; i++) {
			synchronized (failures) {
				for (int j = 0; j < failures.size(); j++) {
					Failure failure = (Failure)failures.get(j);
					if (failure.getContext().getId() == serverId
							&& (failure.getFailure() == null ? code == null : failure.getFailure().getErrorCode() == code)) {
						// Clearing drops every notice gathered so far, so the next await sees only
						// later ones.
						failures.clear();
						return failure;
					}
				}
			}
			Thread.sleep(200);
		}
		fail("no " + code + " of server " + serverId);
		// Never reached, since fail throws; the compiler still needs a return.
		return null;
	}

	@Test
	public void lowPassFilterSmoothsEachServer() throws Exception {
		startServers();
		Signal signal = newEngine().subscribe(80, SignalType.CPU_UTILIZATION);
		engine.startPolling();
		// The expected 0.2, 0.3 and 0.35 each close half of the remaining gap to 0.4.
		awaitValue(signal, 0.2);
		awaitValue(signal, 0.3);
		awaitValue(signal, 0.35);
	}

	@Test
	public void varianceFilterGivesTheVarianceOfAServerAndOfItsCluster() throws Exception {
		device("127.0.0.11", "1.3.6.1.4.1.2021.11.50.0 counter 30\n1.3.6.1.4.1.2021.11.51.0 counter 0\n"
			+ "1.3.6.1.4.1.2021.11.52.0 counter 10\n1.3.6.1.4.1.2021.11.53.0 counter 60\n");
		Signal cluster = newEngine().subscribe(90, SignalType.CPU_UTILIZATION);
		Signal signal = engine.subscribe(90, 91, SignalType.CPU_UTILIZATION);
		// The XML shows the bounds (min -1.0, max 0.05) and a window of 3 samples.
		assertTrue(signal.getXmlString().startsWith("<variance-filter context='Server:91/server:91' min='-1.0' max='0.05' window-size='3'>"));
		engine.startPolling();
		// 0.4, then 0 in every poll: the variances 0.08 and 0.053 are bounded to 0.05
		awaitValue(cluster, 0.05);
		awaitValue(signal, 0.05);
	}

	@Test
	public void configurationIsRefusedWithItsErrorCode() throws Exception {
		ErrorCode[] codes = {ErrorCode.daeUnknownDriverType, ErrorCode.daeUnknownAggregation,
			ErrorCode.daeCannotLoadDriver, ErrorCode.daeUknownMetric, ErrorCode.daeSubscriptionException};
		// clusters[i] is expected to be refused with codes[i].
		int[] clusters = {101, 102, 103, 105, 106};
		newEngine();
		for (int i = 0; i < codes.length; i++) {
			try {
				engine.subscribe(clusters[i], SignalType.CPU_UTILIZATION);
				fail("cluster " + clusters[i]);
			} catch (SubscriptionException exc) {
				// Passing the exception's message makes a mismatch report the actual error text.
				assertSame(exc.getMessage(), codes[i], exc.getErrorCode());
			}
		}
	}
}
