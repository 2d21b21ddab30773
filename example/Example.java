/*
 * Subscribes three signals of cluster 10 and one of server 11 on one engine, starts polling, and
 * prints each sample and each driver failure notice. onSample runs on the engine's side and counts
 * samples under the Example monitor. The main thread waits on that same monitor until the count
 * reaches the limit, then stops polling and exits.
 */
import com.quasavio.kanaha.dataacquisitionengine.DataAcquisitionEngine;
import com.quasavio.kanaha.dataacquisitionengine.DataAcquisitionEngineFactory;
import com.quasavio.kanaha.dataacquisitionengine.DataAcquisitionEngineImpl;
import com.quasavio.kanaha.dataacquisitionengine.Failure;
import com.quasavio.kanaha.dataacquisitionengine.FailureListener;
import com.quasavio.kanaha.dataacquisitionengine.Sample;
import com.quasavio.kanaha.dataacquisitionengine.SampleListener;
import com.quasavio.kanaha.dataacquisitionengine.Signal;
import com.quasavio.kanaha.datacentermodel.SignalType;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Plays an application of the engine: subscribes to signals of cluster 10 of example/dcm.xml,
 * prints them for a few samples (10, or the number given), and any driver failure.
 */
public class Example implements SampleListener, FailureListener {

	/**
	 * names[i] labels signals[i], so this order must match the subscriptions in main.
	 */
	private String[] names = {"cluster cpu-utilization", "cluster arrival-rate", "cluster number-of-servers", "server 11 cpu-utilization"};
	private Signal[] signals = new Signal[names.length];
	/**
	 * Written by onSample and read by main, both only while holding this object's lock.
	 */
	private int samples;

	public synchronized void onSample(Sample sample) {
		System.out.println("Sample " + (++samples) + " at " + sample.getTimestamp());
		for (int i = 0; i < signals.length; i++) {
			System.out.println("  " + names[i] + ": " + signals[i].value(sample)
				+ (signals[i].available(sample) ? "" : " (not available)"));
		}
		// Wakes main so it can check samples against its count again.
		notifyAll();
	}

	public void onFailure(Failure failure) {
		// A Failure with no DriverException is printed as polling; the tests treat it as a
		// driver's first success after failures.
		System.out.println("  driver of " + failure.getContext() + ": "
			+ (failure.getFailure() == null ? "polling" : failure.getFailure().getLogString()));
	}

	public static void main(String[] args) throws Exception {
		BasicConfigurator.configure();
		// Set after BasicConfigurator so that only errors mix with the printed samples.
		Logger.getRootLogger().setLevel(Level.ERROR);
		Example example = new Example();
		DataAcquisitionEngine engine = DataAcquisitionEngineFactory.newDataAcquisitionEngine();
		engine.addSampleListener(example);
		// Failure listeners are registered on the class, not on this engine instance.
		DataAcquisitionEngineImpl.addFailureListener(example);
		example.signals[0] = engine.subscribe(10, SignalType.CPU_UTILIZATION);
		example.signals[1] = engine.subscribe(10, SignalType.ARRIVAL_RATE);
		example.signals[2] = engine.subscribe(10, SignalType.NUMBER_OF_SERVERS);
		example.signals[3] = engine.subscribe(10, 11, SignalType.CPU_UTILIZATION);
		engine.startPolling();
		// A non-numeric argument makes parseInt throw NumberFormatException before polling is
		// awaited.
		int count = (args.length > 0 ? Integer.parseInt(args[0]) : 10);
		synchronized (example) {
			// The count is tested while holding the lock, so no notifyAll is lost between the
			// check and wait, and the loop absorbs spurious wakeups.
			while (example.samples < count) {
				example.wait();
			}
		}
		engine.stopPolling();
		// System.exit ends the JVM whatever threads are still running.
		System.exit(0);
	}
}
