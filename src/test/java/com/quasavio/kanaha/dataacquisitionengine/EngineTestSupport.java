package com.quasavio.kanaha.dataacquisitionengine;

import static org.junit.Assert.fail;

import com.quasavio.kanaha.datacentermodel.DataAcquisitionEngineUC;
import com.quasavio.kanaha.datacentermodel.UCFactory;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.After;
import org.junit.Before;

import standin.SnmpAgent;

/**
 * Points kanaha.dcm at a copy of the tests' DCM, starts SNMP device stand-ins and collects the
 * samples of the engine it creates.
 */
public abstract class EngineTestSupport implements SampleListener {

	protected DataAcquisitionEngineUC dcm = UCFactory.newDataAcquisitionEngineUC();
	protected File dcmFile;
	protected DataAcquisitionEngine engine;
	protected List samples = new ArrayList();
	private List agents = new ArrayList();
	private int checked;

	@Before
	public void copyDcm() throws IOException {
		// The tests work on a temporary copy, so editDcm never changes the /dcm.xml resource, and
		// each test starts from an unedited model.
		dcmFile = File.createTempFile("dcm", ".xml");
		dcmFile.deleteOnExit();
		InputStream in = getClass().getResourceAsStream("/dcm.xml");
		Files.copy(in, dcmFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
		in.close();
		// dcm already exists at this point. DataCenterModelTest shows that its queries read
		// kanaha.dcm at the time they run, so pointing the property here is enough.
		System.setProperty("kanaha.dcm", dcmFile.getPath());
	}

	@After
	public void stopAll() throws IOException {
		// engine stays null in tests that never call newEngine.
		if (engine != null) {
			engine.stopPolling();
		}
		Iterator i = agents.iterator();
		while (i.hasNext()) {
			((SnmpAgent)i.next()).stop();
		}
	}

	protected DataAcquisitionEngine newEngine() {
		engine = DataAcquisitionEngineFactory.newDataAcquisitionEngine();
		engine.addSampleListener(this);
		return engine;
	}

	/** Starts a device stand-in answering from the values; returns its values file. */
	protected File device(String address, int port, String community, String values) throws IOException {
		File file = File.createTempFile("device", ".values");
		file.deleteOnExit();
		write(file, values);
		SnmpAgent agent = new SnmpAgent(address, port, file, community);
		agent.start();
		agents.add(agent);
		return file;
	}

	protected File device(String address, String values) throws IOException {
		return device(address, 161, "public", values);
	}

	protected static void write(File file, String text) throws IOException {
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
	}

	/** Replaces text in the DCM file. */
	protected void editDcm(String from, String to) throws IOException {
		write(dcmFile, new String(Files.readAllBytes(dcmFile.toPath())).replace(from, to));
	}

	/**
	 * Synchronized on the same monitor as awaitValue, so notifyAll wakes a waiting awaitValue as
	 * soon as a sample arrives.
	 */
	public synchronized void onSample(Sample sample) {
		samples.add(sample);
		notifyAll();
	}

	/**
	 * Waits up to 20 s for a sample, after the one the last call returned, in which the signal is
	 * available with the expected value.
	 */
	protected synchronized Sample awaitValue(Signal signal, double expected) throws InterruptedException {
		// The deadline is checked only at the top of each round. wait(200) also re-checks every
		// 200 ms when no notify comes.
		long end = System.currentTimeMillis() + 20000;
		String seen = "";
		for (; System.currentTimeMillis() < end; wait(200)) {
			// checked persists across calls, so each sample is examined once. Samples with other
			// values are used up, not kept for a later call.
			while (checked < samples.size()) {
				Sample sample = (Sample)samples.get(checked++);
				if (signal.available(sample)) {
					seen += " " + signal.value(sample);
					if (Math.abs(signal.value(sample) - expected) < 1e-9) {
						return sample;
					}
				}
			}
		}
		// fail throws; the return only satisfies the compiler.
		fail("expected " + expected + ", saw" + seen);
		return null;
	}
}
