/*
 * Checks aggregator and filter arithmetic on stub children whose value and availability the test
 * sets, so every expected output can be worked out by hand. Filters keep state between value()
 * calls, so inputs are fed in order.
 */
package com.quasavio.kanaha.dataacquisitionengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The arithmetic of the aggregators and filters, on children whose values the test sets.
 */
public class FiltersAndAggregatorsTest {

	/**
	 * Its constructor passes nulls to MetricFilter, and it reports exactly the fields the test
	 * assigns.
	 */
	static class Child extends MetricFilter {
		double value;
		boolean available = true;

		Child(double value, boolean available) {
			super(null, null);
			this.value = value;
			this.available = available;
		}

		public void removeDown() {
		}

		public boolean available() {
			return available;
		}

		public double value() {
			return value;
		}

		public String getXmlString() {
			return "";
		}
	}

	@Test
	public void aggregatorsLeaveOutUnavailableChildren() {
		// Child 5 is unavailable, so the average is (2 + 4) / 2 = 3, the sum 6 and the first
		// available value 2. With no available child, both average and first available give 0.
		List children = Arrays.asList(new Child[] {new Child(5, false), new Child(2, true), new Child(4, true)});
		assertEquals(3, new AverageAggregator().value(children), 1e-9);
		assertEquals(6, new SummaryAggregator().value(children), 1e-9);
		assertEquals(2, new FirstAvailableAggregator().value(children), 1e-9);
		List none = Arrays.asList(new Child[] {new Child(5, false)});
		assertEquals(0, new AverageAggregator().value(none), 0);
		assertEquals(0, new FirstAvailableAggregator().value(none), 0);
	}

	/**
	 * Reuses one child and sets each input on it before calling value(), so a filter with memory
	 * sees the inputs as a sequence.
	 */
	private static double[] filter(Filter filter, double[] inputs) {
		Child child = new Child(0, true);
		filter.setChild(child);
		double[] outputs = new double[inputs.length];
		for (int i = 0; i < inputs.length; i++) {
			child.value = inputs[i];
			outputs[i] = filter.value();
		}
		return outputs;
	}

	@Test
	public void lowPassFilterAppliesItsDifferenceEquationThenBoundsAndThreshold() throws Exception {
		double[] in = {0.5, 0.5};
		double[] out = {1, 0};
		// Input coefficients 0.5, 0.5 with output coefficients 1, 0 average the last two inputs:
		// 2, 6, 8. The bounds 3 and 7 clip these to 3, 6, 7.
		double[] bounded = filter(new LowPassFilter(null, null, 3, 7, 0, in, out), new double[] {4, 8, 8});
		assertTrue(Arrays.equals(new double[] {3, 6, 7}, bounded));
		// 2 falls below the threshold 2.5 and reads 0; 6 passes, not clipped by the -1 bounds.
		double[] thresholded = filter(new LowPassFilter(null, null, -1, -1, 2.5, in, out), new double[] {4, 8});
		assertTrue(Arrays.equals(new double[] {0, 6}, thresholded));
	}

	@Test
	public void varianceFilterTakesTheSampleVarianceOfItsWindow() throws Exception {
		VarianceFilter variance = new VarianceFilter(null, null, -1, -1, 3);
		// Window 3, squared deviations over n - 1: {1} gives 0, {1,3} gives 2, {1,3,5} gives 8 / 2
		// = 4, then {3,5,7} gives 4 with mean 5.
		double[] outputs = filter(variance, new double[] {1, 3, 5, 7});
		assertTrue(Arrays.equals(new double[] {0, 2, 4, 4}, outputs));
		assertTrue(variance.available());
		assertEquals(5, variance.getMean(), 1e-9);

		VarianceFilter bounded = new VarianceFilter(null, null, 0.6, 0.8, 3);
		// Raw variances 0, 0.5 and 1 become 0, 0.6 and 0.8; the single-sample 0 is not raised to
		// the lower bound.
		assertTrue(Arrays.equals(new double[] {0, 0.6, 0.8}, filter(bounded, new double[] {1, 2, 3})));
	}
}
