/*
 * Binds a metric filter to one slot of the samples produced by a particular data acquisition
 * engine; value and available read that slot, and the XML forms wrap the filter's own description,
 * optionally with the sample's reading.
 */
package com.quasavio.kanaha.dataacquisitionengine;

public final class Signal {
    public static final String IBM_COPYRIGHT = 
        "Licensed Materials - Property of Acme\n5724-F75\n" +
        "(C) Copyright Acme Ltd.  2003\nAll Rights Reserved\n" +
        "US Government Users Restricted Rights -Use, duplication " +
        "or \ndisclosure restricted by GSA ADP Schedule Contract " +
        "with Acme Ltd.";

    private MetricContext context;
    MetricFilter metric;
    private DataAcquisitionEngine dae;
    int index;

    public static final int AGGREGATION_AVERAGE = 1;
    public static final int AGGREGATION_SUMMARY = 2;

    public Signal(DataAcquisitionEngine dae, MetricContext context, 
            MetricFilter metric, int index) {
        this.dae = dae;
        this.context = context;
        this.metric = metric;
        this.index = index;
    }

    /**
     * The engine check is by identity, so a null sample, a sample from another engine, or an index
     * outside data throws UnsupportedOperationException.
     */
    public double value(Sample sample) {
        if (null != sample && dae == sample.dae
                && index >= 0 && sample.data.length > index) {
            return sample.data[index];
        } else {
            throw new UnsupportedOperationException();
        }
    }

    public boolean available(Sample sample) {
        if (null != sample && dae == sample.dae ) {
            // Here an out-of-range index gives false; only a null or foreign sample throws.
            return (index >= 0 && sample.data.length > index) 
                        ? sample.available[index] : false;
        } else {
            throw new UnsupportedOperationException();
        }
    }

    public MetricContext getContext() {
        return context;
    }

    public String getXmlString() {
        return metric.getXmlString();
    }

    /**
     * value runs first, so a sample it rejects throws before available is consulted.
     */
    public String getXmlString(Sample sample) {
        String out = "<signal value='" + value(sample) + "'" +
                " available='" + available(sample) + "'>";
        out += metric.getXmlString();
        out += "</signal>";
        return out;
    }
}
