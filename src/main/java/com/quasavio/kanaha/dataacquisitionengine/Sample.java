package com.quasavio.kanaha.dataacquisitionengine;

import java.util.Date;

/**
 * Each instance of this class represents a snapshot of all metrics at a
 * given time.
 * 
 */
public final class Sample {

    Date timestamp;

    /**
     * data and available run in parallel with the engine's signal list at sampling time: index i
     * is signal i. data[i] is only meaningful where available[i] is true.
     */
    double[] data;

    // false where the corresponding metric was unavailable
    boolean[] available;

    DataAcquisitionEngine dae;

    /**
     * Constructs a new Sample for the specified metrics
     * 
     * @param dae -- a DataAcquisitionEngine instance
     * @param timestamp -- time of this sample
     * @param data -- input data sample
     * @param available -- array of booleans where True flags available samples
     */
    public Sample(DataAcquisitionEngine dae, Date timestamp, double[] data,
            boolean[] available) {
        this.dae = dae;
        this.timestamp = timestamp;
        // The arrays are stored without copying, so the Sample shares them with the code that
        // built it.
        this.data = data;
        this.available = available;
    }

    /**
     * Returns the sample timestamp
     * 
     * @return the sample timestamp
     */
    public Date getTimestamp() {
        return timestamp;
    }
}
