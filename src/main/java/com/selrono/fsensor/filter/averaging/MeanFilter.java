package com.selrono.fsensor.filter.averaging;

import java.util.ArrayDeque;
import java.util.Arrays;

/**
 * <p>
 * Implements a full 3D mean filter. The filter calculates an arithmetic mean
 * for each channel to smooth the signal.
 * <p>
 *
 */
public class MeanFilter extends AveragingFilter {

	@SuppressWarnings("unused")
	private static final String tag = MeanFilter.class.getSimpleName();

	// The values.
	private ArrayDeque<float[]> values;

	/**
	 * Set the mean filter with the default time constant.
	 */
	public MeanFilter() {
		this(DEFAULT_TIME_CONSTANT);
	}

	/**
	 * Set the mean filter with a provided time constant.
	 */
	public MeanFilter(float timeConstant) {
		super(timeConstant);
		values = new ArrayDeque<float[]>();
	}

	/**
	 * Input must hold at most three values, since the mean array has three channels.
	 */
	public float[] filter(float[] input) {
        if (startTime == 0) {
            startTime = System.nanoTime();
        }

        timestamp = System.nanoTime();

        // Sample rate in Hz is the samples counted so far divided by elapsed seconds.
        float frequency = count++ / ((timestamp - startTime) / 1E9f);

		// Window length covers timeConstant seconds of samples. For example, 50 Hz and 0.5 s give
		// 25 samples.
		int windowSize = Math.max((int) Math.ceil(frequency * timeConstant), 1);

		// Stored as a copy so a caller reusing its input array cannot alter the history.
		values.addLast(Arrays.copyOf(input, input.length));

		// Oldest samples are dropped until the window fits, which also shrinks the history when
		// the rate or time constant falls.
		while (values.size() > windowSize)
		{
			values.removeFirst();
		}

		return getMean(values);
	}

	private float[] getMean(ArrayDeque<float[]> samples)
	{
		float[] mean = new float[3];

		for (float[] value : samples)
		{
			for (int i = 0; i < value.length; i++)
			{
				mean[i] += value[i];
			}
		}

		for (int i = 0; i < mean.length; i++)
		{
			mean[i] = (mean[i] / samples.size());
		}

		return mean;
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
