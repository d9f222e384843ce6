package com.selrono.fsensor.filter.averaging;

/**
 * <p>
 * Implements a full 3D low-pass filter.
 * <p>
 */
public class LowPassFilter extends AveragingFilter {
	/**
	 * Tag is kept for logging and is not read in this class.
	 */
	private static final String tag = LowPassFilter.class.getSimpleName();

	// The output.
	private float[] output;

	/**
	 * Set the low-pass filter with the default time constant.
	 */
	public LowPassFilter() {
		this(DEFAULT_TIME_CONSTANT);
	}

	/**
	 * Set the low-pass filter with a provided time constant.
	 */
	public LowPassFilter(float timeConstant) {
		super();

		this.timeConstant = timeConstant;
		reset();
	}

	/**
	 * Returns the same output array on every call, so a returned array changes on the next call.
	 */
	public float[] filter(float[] input) {
        if (startTime == 0) {
            startTime = System.nanoTime();
        }

        // Example: 50 samples counted over 1 s gives dt = 0.02 s.
        timestamp = System.nanoTime();

        // Time between samples, derived from the average sample rate.
        float dt = 1 / (count++ / ((timestamp - startTime) / 1E9f));

		// Example: timeConstant 0.18 and dt 0.02 give alpha 0.9, so each new sample moves the
		// output 10%.
		float alpha = timeConstant / (timeConstant + dt);

		output[0] = alpha * output[0] + (1 - alpha) * input[0];
		output[1] = alpha * output[1] + (1 - alpha) * input[1];
		output[2] = alpha * output[2] + (1 - alpha) * input[2];

		return output;
	}

	public void setTimeConstant(float timeConstant)
	{
		this.timeConstant = timeConstant;
	}

	public void reset()
	{
		super.reset();
		// A new array replaces the old one, so arrays returned before a reset stop changing.
		output = new float[]
		{ 0.0f, 0.0f, 0.0f };
	}
}
