package com.selrono.fsensor.filter.averaging;

import java.util.ArrayDeque;
import java.util.Arrays;

import org.apache.commons.math3.stat.StatUtils;

/**
 * <p>
 * Implements a full 3D median filter. The filter calculates the median for each
 * channel to smooth the signal.
 * <p>
 *
 */
public class MedianFilter extends AveragingFilter {
	@SuppressWarnings("unused")
	private static final String tag = MedianFilter.class.getSimpleName();

	// The values.
	private ArrayDeque<float[]> values;

	/**
	 * Set the median filter with the default time constant.
	 */
	public MedianFilter() {
		this(DEFAULT_TIME_CONSTANT);
	}

	/**
	 * Set the median filter with a provided time constant.
	 */
	public MedianFilter(float timeConstant) {
		// The values deque is created before reset() is called, because reset only clears it when
		// it is non-null.
		super();

		this.timeConstant = timeConstant;
		values = new ArrayDeque<float[]>();

		reset();
	}

	public float[] filter(float[] input) {
        if (startTime == 0) {
            startTime = System.nanoTime();
        }

        timestamp = System.nanoTime();

        float frequency = count++ / ((timestamp - startTime) / 1E9f);

		// Window length is the rate in Hz times timeConstant, rounded up. For example, 40 Hz and
		// 0.1 s give 4 samples.
		int windowSize = Math.max((int) Math.ceil(frequency * timeConstant), 1);

		// A copy is kept so later changes to the caller's array do not alter stored samples.
		values.addLast(Arrays.copyOf(input, input.length));

		while (values.size() > windowSize) {
            values.removeFirst();
        }

		return getMedian(values);
	}

	/**
	 * Returns the per-channel median of the stored samples, with at most three channels.
	 */
	private float[] getMedian(ArrayDeque<float[]> samples)
	{
		float[] median = new float[3];
		// Matrix size is three channels by the number of stored samples.
		int[] xyz =
		{ 3, samples.size() };
		double[][] value = new double[xyz[0]][xyz[1]];

		int count = 0;

		// Transposes the samples so each row holds one channel across time.
		for (float[] data : samples)
		{
			for (int i = 0; i < data.length; i++)
			{
				value[i][count] = data[i];
			}

			count++;
		}

		for (int i = 0; i < median.length; i++)
		{
			// The 50th percentile is the median. For example, samples 1, 5 and 3 give 3.
			median[i] = (float) StatUtils.percentile(value[i], 50.0);
		}

		return median;
	}

	public void setTimeConstant(float timeConstant)
	{
		this.timeConstant = timeConstant;
	}

	public void reset()
	{
		super.reset();

		if (values != null)
		{
			values.clear();
		}
	}
}
