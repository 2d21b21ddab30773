package com.quasavio.kanaha.dataacquisitionengine;

/**
 * Low-pass filter applied to the value of its child metric
 */
class LowPassFilter extends Filter
{
    public static final String IBM_COPYRIGHT = "Licensed Materials - Property of Example Corp.\n5724-F75\n(C) Copyright Example Corp.  2003\nAll Rights Reserved\nUS Government Users Restricted Rights -Use, duplication or \ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.";
    private double[] inputCoEffs; // filter coefficients
    private double[] outputCoEffs; // filter coefficients  
    private int prev;  // index of the most recent point
    private double min;
    private double max;
    private double threshold;
    private double[] prevInput;
    private double[] prevOutput;
    
    public LowPassFilter(MetricContext context, MetricFilter parent, double min, double max, double threshold, double[] inputCoEffs, double[] outputCoEffs) throws SubscriptionException 
    {
        super(context, parent);
        this.min = min;
        this.max = max;
        this.threshold = threshold;
        this.inputCoEffs = inputCoEffs;
        this.outputCoEffs = outputCoEffs;
        
        // ring buffers of past inputs and outputs, initially zero
        prev = inputCoEffs.length;
        // Both buffers hold order + 1 points, one per input coefficient; outputCoEffs must be at
        // least that long.
        prevInput = new double[inputCoEffs.length];
		prevOutput = new double[inputCoEffs.length];
    }

	public double value() 
    {
		int shifts = inputCoEffs.length;

        // move to the next slot and save the newest input value
        prev = prev == 0 ? shifts - 1 : prev - 1;
        prevInput[prev] = child.value();
		// Clears the slot of the output about to be computed, so that an old value there cannot
		// leak into the sum below.
		prevOutput[prev] = 0.0;

        // compute low-pass filter
		double inputValue = 0.0;
		double outputValue = 0.0;
        for (int i = 0; i < inputCoEffs.length; i++)
        {
            inputValue += inputCoEffs[i] * prevInput[(prev + i) % shifts];
        }
		// Starts at 1 because outputCoEffs[0] scales the current output and is divided out below;
		// a zero there gives an infinite or NaN result.
		for (int i = 1; i < inputCoEffs.length; i++)
		{
			outputValue += outputCoEffs[i] * prevOutput[(prev + i) % shifts];
		}
		// Difference equation: y[n] = (sum b[i]*x[n-i] - sum a[i]*y[n-i]) / a[0], with i >= 1 in
		// the second sum. The unclamped value is stored, so clamping never feeds back into the
		// filter.
		prevOutput[prev] = (inputValue - outputValue) / outputCoEffs[0];

		double fVal = prevOutput[prev];

        // adjust for min/max
        if (min >= 0  && min > fVal) fVal = min;
        else if (max >= 0 && max < fVal) fVal = max;
        
        // adjust for absolute value -less than threshold will be zero
        if (Math.abs(fVal) < threshold) fVal = 0.0;
 
        return fVal;
    }

    public String getXmlString() 
    {
        // Coefficients are left out of the XML; only context, bounds and threshold are written.
        String out="<low-pass-filter context='" + context.toString() + 
        "' min='" + min + "' max='" + max + "' threshold='" + threshold + "'>";
        out += child.getXmlString();
        out += "</low-pass-filter>";
        return out;
    }
}
