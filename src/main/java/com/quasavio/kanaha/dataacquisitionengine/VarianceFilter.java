/*
 * Computes the sample variance of its child's value over a sliding window held in a ring buffer,
 * clamped to optional bounds. Each value() call pulls one new reading from the child, recomputes
 * sum and sum of squares over the samples held, and stores variance and mean for the getters.
 */
package com.quasavio.kanaha.dataacquisitionengine;

class VarianceFilter extends Filter {
    public static final String IBM_COPYRIGHT = 
        "Licensed Materials - Property of Acme\n5724-F75\n" +
        "(C) Copyright Acme Ltd.  2003\nAll Rights Reserved\n" +
        "US Government Users Restricted Rights -Use, duplication " +
        "or \ndisclosure restricted by GSA ADP Schedule Contract " +
        "with Acme Ltd.";

    private int maxNumberOfSamples;
    private double[] sampleBuffer;
    
    // for variance calculation
    private int numberOfSamples;
    private int nextSampleIndex;
    private double variance;
    private double mean;

    private double min;
    private double max;

    public VarianceFilter(MetricContext context, MetricFilter parent, 
            double min, double max, int windowSize) 
            throws SubscriptionException {
        super(context, parent);
        this.min = min;
        this.max = max;
        maxNumberOfSamples = windowSize;
        sampleBuffer = new double[maxNumberOfSamples];
        numberOfSamples = 0;
        nextSampleIndex = 0;
    }

    public double value() {
        // The first reading returns 0.0 because variance needs at least two samples; mean and
        // variance keep their earlier values on that call.
        sampleBuffer[nextSampleIndex++] = child.value();

        numberOfSamples++;        
        if (numberOfSamples < 2) {
            return 0.0;
        }

        if (numberOfSamples > maxNumberOfSamples) {
            numberOfSamples = maxNumberOfSamples;
        }

        if (nextSampleIndex >= maxNumberOfSamples) {
            nextSampleIndex = 0;
        }       

        double sum = 0.0;
        double sumOfSquares = 0.0;
        // The loop walks from the oldest sample held to the newest, full window or not.
        int index = (nextSampleIndex - numberOfSamples + maxNumberOfSamples) % maxNumberOfSamples;

        // Example: window 4 after six readings has numberOfSamples 4 and nextSampleIndex 2, so the
        // start index is (2 - 4 + 4) % 4 = 2, the oldest slot.
        for (int i = 0; i < numberOfSamples; i++) {
            double sample = sampleBuffer[index];
            sum += sample;
            sumOfSquares += sample * sample;
            index++;
            if (index >= maxNumberOfSamples) {
                index = 0;
            }
        }
        
        // One-pass form of the sample variance with an n - 1 divisor; samples 2 and 4 give (20 -
        // 36 / 2) / 1 = 2.
        variance = (sumOfSquares - (sum * sum) / numberOfSamples) 
        		/ (numberOfSamples - 1);
        mean = sum / numberOfSamples;
        // A negative min or max disables that bound; since this is an else-if, max is not checked
        // once min has raised the value, and the mean is never clamped.
        if (min >= 0.0 && min > variance) {
        	variance = min;
        } else if (max >= 0.0 && max < variance) {
        	variance = max;
        }
        
        return variance;
    }

    public String getXmlString() {
        String out = "<variance-filter context='" + context.toString() + "'" +
                " min='" + min + "'" +
                " max='" + max + "'" +
                " window-size='" + maxNumberOfSamples + "'>";
        out += child.getXmlString();
        out += "</variance-filter>";
        return out;
    }

    public double getVariance() {
    	return variance;
    }
    
    public double getMean() {
    	return mean;
    }
}
