/*
 * Drives each SNMP-based driver against a local SnmpAgent started by device(), which answers from
 * a values file. The test rewrites that file between polls to change what the next poll sees.
 * open() configures a driver in the engine's order, then cpu() or arrivalRate() runs one
 * preparePoll-and-poll cycle and reads the result. The rate helpers check baseline polls, absent
 * counters and time-scaled deltas. The agents stop in stopAll after each test, or mid-test to
 * force failures.
 */
package com.quasavio.kanaha.dataacquisitionengine.snmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quasavio.kanaha.dataacquisitionengine.ClusterDriver;
import com.quasavio.kanaha.dataacquisitionengine.DefaultConfigHandler;
import com.quasavio.kanaha.dataacquisitionengine.Driver;
import com.quasavio.kanaha.dataacquisitionengine.DriverException;
import com.quasavio.kanaha.dataacquisitionengine.EngineTestSupport;
import com.quasavio.kanaha.dataacquisitionengine.MetricContext;
import com.quasavio.kanaha.dataacquisitionengine.NullDriver;
import com.quasavio.kanaha.dataacquisitionengine.ServerDriver;
import com.quasavio.kanaha.dataacquisitionengine.ZeroValueDriver;
import com.quasavio.kanaha.util.exception.ErrorCode;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

import org.jdom.input.SAXBuilder;
import org.junit.Assume;
import org.junit.Test;

/**
 * Each driver computing its metric from the values of a device stand-in, set up the way the
 * engine sets it up: setName, setConfig, setContext, then preparePoll and poll each period.
 */
public class SnmpDriversTest extends EngineTestSupport {

	static final String LINUX = "1.3.6.1.4.1.2021.11.5";
	static final String SOLARIS = "1.3.6.1.4.1.42.3.13.";
	// Alteon: virtual server 3 has 192.0.2.120, its service 2 the real group 7
	static final String ALTEON_TABLES = ".1.3.6.1.4.1.1872.2.1.5.5.1.2.1 ipaddress 192.0.2.99\n"
		+ ".1.3.6.1.4.1.1872.2.1.5.5.1.2.3 ipaddress 192.0.2.120\n"
		+ ".1.3.6.1.4.1.1872.2.1.5.7.1.1.1.1 integer 1\n"
		+ ".1.3.6.1.4.1.1872.2.1.5.7.1.1.3.2 integer 3\n"
		+ ".1.3.6.1.4.1.1872.2.1.5.7.1.4.1.1 integer 5\n"
		+ ".1.3.6.1.4.1.1872.2.1.5.7.1.4.3.2 integer 7\n";

	/**
	 * The name "server" is the prefix of the config keys passed in, such as server.snmp.timeout.
	 * Device and cluster lookups fail here in setContext, not on polling.
	 */
	private Driver open(Driver driver, MetricContext context, Map config) throws DriverException {
		driver.setName("server");
		driver.setConfig(config);
		driver.setContext(context, dcm);
		return driver;
	}

	private MetricContext server(int id) {
		return new MetricContext(3, id, dcm.findServer(id));
	}

	private Driver openServer(Driver driver) throws DriverException {
		return open(driver, server(11), new HashMap());
	}

	private Driver openLoadBalancer(Driver driver) throws DriverException {
		// The second argument is the cluster whose virtual server is polled: 120 on load balancer
		// 41.
		return open(driver, new MetricContext(2, 120, dcm.findLoadBalancer(41)), new HashMap());
	}

	private static double cpu(Driver driver) throws DriverException {
		driver.preparePoll();
		driver.poll();
		return ((ServerDriver)driver).getCpuUtilization();
	}

	private static double arrivalRate(Driver driver) throws DriverException {
		driver.preparePoll();
		driver.poll();
		return ((ClusterDriver)driver).getArrivalRate();
	}

	/**
	 * Passes only if arrivalRate throws NoSuchElementException, meaning the poll left no rate.
	 */
	private static void assertNoRate(Driver driver) throws DriverException {
		try {
			arrivalRate(driver);
			fail();
		} catch (NoSuchElementException exc) {
			// the counter is missing
		}
	}

	// A poll 300 ms after the last count misses the counter, the next one 100 ms later finds it
	// grown by 100: over at least 400 ms that is at most 250 a second
	private static void assertRateAcrossAMissedPoll(Driver driver, File values, String tables, String grown) throws Exception {
		// The lower bound of 125 lets the whole span stretch to 800 ms under scheduling delay.
		Thread.sleep(300);
		write(values, tables);
		assertNoRate(driver);
		Thread.sleep(100);
		write(values, grown);
		double rate = arrivalRate(driver);
		assertTrue("rate " + rate, rate > 125 && rate <= 250);
	}

	// The first two polls that get the counter only take it as the baseline; the third gives the rate
	private static void assertRateFromTheThirdPoll(Driver driver, File values, String tables, String counter) throws Exception {
		assertNoRate(driver);
		assertNoRate(driver);
		write(values, tables + counter + "1000\n");
		assertEquals(0, arrivalRate(driver), 1e-9);
		assertEquals(0, arrivalRate(driver), 1e-9);
		assertRateAcrossAMissedPoll(driver, values, tables, tables + counter + "1100\n");
	}

	// Load balancer 41 in the context of a cluster with no virtual server on it
	private void assertNoSuchCluster(Driver driver, int clusterId) throws DriverException {
		// Must fail on opening with daeNoSuchClusterOnLoadBalancer, before any poll.
		try {
			open(driver, new MetricContext(2, clusterId, dcm.findLoadBalancer(41)), new HashMap());
			fail();
		} catch (DriverException exc) {
			assertSame(ErrorCode.daeNoSuchClusterOnLoadBalancer, exc.getErrorCode());
		}
	}

	private static String counters(String prefix, int user, int nice, int system, int idle) {
		return prefix + "1.0 counter " + user + "\n" + prefix + "2.0 counter " + nice + "\n"
			+ prefix + "3.0 counter " + system + "\n" + prefix + "4.0 counter " + idle + "\n";
	}

	@Test
	public void linuxDriverTakesCounterDeltasRepeatsThemOnAWrapAndGivesZeroForMissingValues() throws Exception {
		String linux = LINUX + "0.0 counter 30\n" + LINUX + "1.0 counter 0\n" + LINUX + "2.0 counter 10\n";
		File values = device("127.0.0.11", linux + LINUX + "3.0 counter 60\n");
		Driver driver = openServer(new LinuxDriver());
		// Counters 30, 0, 10, 60: the first three count as busy, 40 of 100 in total, so 0.4.
		assertEquals(0.4, cpu(driver), 1e-9);
		write(values, LINUX + "0.0 counter 60\n" + LINUX + "1.0 counter 10\n" + LINUX + "2.0 counter 20\n" + LINUX + "3.0 counter 110\n");
		// Deltas 30, 10, 10, 50: 50 of 100.
		assertEquals(0.5, cpu(driver), 1e-9);
		write(values, LINUX + "0.0 counter 5\n" + LINUX + "1.0 counter 10\n" + LINUX + "2.0 counter 20\n" + LINUX + "3.0 counter 900\n");
		// The first counter drops from 60 to 5, so the last result, 0.5, is repeated.
		assertEquals(0.5, cpu(driver), 1e-9);
		write(values, linux);
		// Without the fourth counter the reading is 0.
		assertEquals(0.0, cpu(driver), 1e-9);
	}

	@Test
	public void aixDriverReadsTheLoadPercentage() throws Exception {
		File values = device("127.0.0.11", "1.3.6.1.4.1.2.6.191.1.2.1.0 integer 37\n");
		Driver driver = openServer(new AIXDriver());
		// The integer is a percentage, so 37 gives 0.37; with an empty values file the reading is
		// 0.
		assertEquals(0.37, cpu(driver), 1e-9);
		write(values, "");
		assertEquals(0.0, cpu(driver), 1e-9);
	}

	@Test
	public void solarisDriverTakesCounterDeltasAndFallsBackToSarOverSsh() throws Exception {
		File ssh = new File("/usr/local/bin/ssh");
		// Skipped if an ssh already sits at this path, since the test installs and deletes its own
		// there.
		Assume.assumeTrue(!ssh.exists());
		File values = device("127.0.0.11", counters(SOLARIS, 20, 0, 5, 75));
		Map config = new HashMap();
		// One retry with a 50 ms timeout lets SNMP give up fast once the agent stops.
		config.put("server.snmp.retry-count", "1");
		config.put("server.snmp.timeout", "50");
		Driver driver = open(new SolarisDriver(), server(11), config);
		// Counters 20, 0, 5, 75: 25 busy of 100.
		assertEquals(0.25, cpu(driver), 1e-9);
		write(values, counters(SOLARIS, 30, 0, 15, 155));
		// Deltas 10, 0, 10, 80: 20 of 100.
		assertEquals(0.2, cpu(driver), 1e-9);

		// With the agent stopped, SNMP fails and the driver falls back to running sar through ssh,
		// which fails while no binary exists at that path.
		stopAll();
		try {
			cpu(driver);
			fail();
		} catch (DriverException exc) {
			assertSame(ErrorCode.unexpectedKanahaException, exc.getErrorCode());
			assertTrue(exc.getMessage(), exc.getMessage().indexOf("/usr/local/bin/ssh") > 0);
		}
		try {
			// With the stub installed, the fallback yields a utilization between 0 and 1.
			java.nio.file.Files.copy(new File("stubs/ssh").toPath(), ssh.toPath());
			ssh.setExecutable(true);
			double utilization = cpu(driver);
			assertTrue(utilization >= 0 && utilization <= 1);
		} finally {
			ssh.delete();
		}
	}

	@Test
	public void windowsDriverAveragesTheProcessorLoadsOfTheWalkedSubtree() throws Exception {
		device("127.0.0.11", "1.3.6.1.2.1.25.3.3.1.2.1 integer 40\n1.3.6.1.2.1.25.3.3.1.2.2 integer 60\n"
			+ "1.3.6.1.2.1.25.3.3.1.3.1 integer 99\n1.3.6.1.4.1.9.1.1 integer 10\n1.3.6.1.4.1.9.1.2 integer 30\n"
			+ "1.3.6.1.4.1.9.10.1 integer 99\n");
		// The default subtree holds 40 and 60, averaging to 0.5; the 99 in the next column lies
		// outside it.
		assertEquals(0.5, cpu(openServer(new WindowsDriver())), 1e-9);
		Map config = new HashMap();
		// (10 + 30) / 2 = 20 gives 0.2; 9.10.1 shares the text prefix but lies outside the
		// subtree.
		config.put("server.snmp.oid", "1.3.6.1.4.1.9.1");
		assertEquals(0.2, cpu(open(new WindowsDriver(), server(11), config)), 1e-9);
	}

	@Test
	public void bandwidthDriverFindsTheNicOnTheClusterVlanAndScalesItsUtilization() throws Exception {
		String table = "1.3.6.1.2.1.2.2.1.5.1 gauge 100000000\n1.3.6.1.2.1.2.2.1.5.2 gauge 8000000\n"
			+ "1.3.6.1.2.1.2.2.1.6.1 hex 001122334455\n1.3.6.1.2.1.2.2.1.6.2 hex 00aabbccddee\n"
			+ "1.3.6.1.2.1.2.2.1.10.1 counter 900000000\n1.3.6.1.2.1.2.2.1.16.1 counter 900000000\n";
		// Interface 2 starts 200000 octets below 2^32, so its next reading wraps. Interface 1's
		// counters never change and would give 0, so choosing it fails the assertion.
		File values = device("127.0.0.11", table + "1.3.6.1.2.1.2.2.1.10.2 counter 4294767296\n1.3.6.1.2.1.2.2.1.16.2 counter 1000\n");
		Driver driver = open(new NetworkBandwidthUtilizationDriver(), server(111), new HashMap());
		// The first poll only takes the baseline, so utilization is near 0.
		assertTrue(cpu(driver) < 0.001);
		Thread.sleep(500);
		// 1000000 octets a second; 300000 in 500 ms, across the 32-bit wrap, is 60%, which reads as 100%
		write(values, table + "1.3.6.1.2.1.2.2.1.10.2 counter 100000\n1.3.6.1.2.1.2.2.1.16.2 counter 2000\n");
		double utilization = cpu(driver);
		assertTrue("utilization " + utilization, utilization > 0.8 && utilization <= 1.0);

		// With interface 2's hex address changed, no interface matches, and opening for server 111
		// fails with daeDriverException.
		write(values, table.replaceAll("00aabbccddee", "00aabbccdd00"));
		try {
			open(new NetworkBandwidthUtilizationDriver(), server(111), new HashMap());
			fail();
		} catch (DriverException exc) {
			assertSame(ErrorCode.daeDriverException, exc.getErrorCode());
		}
		// server 11 has no NIC on the VLAN of its cluster
		try {
			open(new NetworkBandwidthUtilizationDriver(), server(11), new HashMap());
			fail();
		} catch (DriverException exc) {
			assertSame(ErrorCode.daeInvalidConfig, exc.getErrorCode());
		}
	}

	@Test
	public void iisDriverDividesTheHitsByTheTimeSinceTheirLastCount() throws Exception {
		String hits = "1.3.6.1.4.1.311.1.1.3.1.1.18.1.22.16 counter ";
		File values = device("127.0.0.11", hits + "5000\n");
		Driver driver = openServer(new IISDriver());
		// The first poll takes 5000 as the baseline and gives a rate near 0.
		assertTrue(arrivalRate(driver) < 0.001);
		assertRateAcrossAMissedPoll(driver, values, "", hits + "5100\n");
	}

	@Test
	public void apacheDriverReportsItsFixedRateWithoutADevice() throws Exception {
		// No device is started, so the 100 comes from the driver alone.
		assertEquals(100, arrivalRate(openServer(new ApacheDriver())), 1e-9);
	}

	@Test
	public void alteonDriverFindsTheRealGroupOfTheVirtualIpAndTakesHitDeltas() throws Exception {
		String group = "1.3.6.1.4.1.1872.2.1.8.2.6.1.3.";
		File values = device("127.0.0.20", ALTEON_TABLES + group + "5 counter 99999\n");
		assertRateFromTheThirdPoll(openLoadBalancer(new AlteonDriver()), values,
			ALTEON_TABLES + group + "5 counter 99999\n", group + "7 counter ");

		assertNoSuchCluster(new AlteonDriver(), 10);
		write(values, ALTEON_TABLES.replaceAll("192.0.2.120", "192.0.2.121"));
		assertNoSuchCluster(new AlteonDriver(), 120);
	}

	@Test
	public void alteonDriver2ReadsTheRateAfterTwoPolls() throws Exception {
		device("127.0.0.20", ALTEON_TABLES + "1.3.6.1.4.1.1872.2.1.8.2.7.1.2.7 gauge 250\n");
		Driver driver = openLoadBalancer(new AlteonDriver2());
		// The gauge is taken as the rate, but only from the third poll; the first two give 0.
		assertEquals(0, arrivalRate(driver), 1e-9);
		assertEquals(0, arrivalRate(driver), 1e-9);
		assertEquals(250, arrivalRate(driver), 1e-9);
		assertNoSuchCluster(new AlteonDriver2(), 10);
	}

	@Test
	public void bigIpDriverPollsTheCounterOfTheVirtualIp() throws Exception {
		File values = device("127.0.0.20", "");
		// The counter's OID ends in the virtual IP itself. The values file starts empty, so the
		// first two polls find no counter.
		assertRateFromTheThirdPoll(openLoadBalancer(new BigIpDriver()), values, "",
			"1.3.6.1.4.1.3375.1.1.2.2.1.14.192.0.2.120 counter ");
		assertNoSuchCluster(new BigIpDriver(), 10);
	}

	@Test
	public void arrowpointDriverPollsTheRowOfTheVirtualIp() throws Exception {
		String rows = ".1.3.6.1.4.1.2467.1.16.4.1.4.3.1.2 ipaddress 192.0.2.99\n"
			+ ".1.3.6.1.4.1.2467.1.16.4.1.4.5.7.9 ipaddress 192.0.2.120\n"
			+ "1.3.6.1.4.1.2467.1.16.4.1.18.3.1.2 counter 99999\n";
		File values = device("127.0.0.20", rows);
		assertRateFromTheThirdPoll(openLoadBalancer(new ArrowpointDriver()), values, rows,
			"1.3.6.1.4.1.2467.1.16.4.1.18.5.7.9 counter ");
		assertNoSuchCluster(new ArrowpointDriver(), 10);
	}

	@Test
	public void nullDriverHasNoValuesAndZeroValueDriverZeros() throws Exception {
		try {
			cpu(openServer(new NullDriver()));
			fail();
		} catch (NoSuchElementException exc) {
			// no value
		}
		// The NullDriver's XML must be well-formed, or build throws.
		new SAXBuilder().build(new StringReader(new NullDriver().getXmlString()));
		assertEquals(0, cpu(openServer(new ZeroValueDriver())), 0);
	}

	@Test
	public void snmpSettingsComeFromTheDcm() throws Exception {
		// Port 1161 and community secret differ from device()'s defaults of 161 and public. So the
		// agent answers only a driver that took them from the DCM.
		device("127.0.0.17", 1161, "secret", "1.3.6.1.4.1.2.6.191.1.2.1.0 integer 40\n");
		MetricContext context = server(131);
		Driver driver = new DefaultConfigHandler(dcm).getDriver(130, context);
		driver.setContext(context, dcm);
		assertEquals(0.4, cpu(driver), 1e-9);

		stopAll();
		long start = System.currentTimeMillis();
		try {
			cpu(driver);
			fail();
		} catch (DriverException exc) {
			assertTrue(exc.getNestedException() instanceof IOException);
		}
		long elapsed = System.currentTimeMillis() - start;
		// The failure wraps an IOException and comes after the configured waits: at least 150 ms,
		// but under a second.
		assertTrue("elapsed " + elapsed, elapsed >= 150 && elapsed < 1000);
	}
}
