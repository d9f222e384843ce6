package com.selrono.fsensor.filter.averaging;

import com.selrono.fsensor.filter.BaseFilter;

/**
 * <p>
 * Base for the averaging filters. It holds the time constant and the timing state from which the
 * subclasses estimate the sample rate: the time of the first sample, the time of the latest
 * sample and the number of samples counted.
 * <p>
 */
public abstract class AveragingFilter implements BaseFilter {

	/**
	 * Time constant, in seconds, used when none is given.
	 */
	public static final float DEFAULT_TIME_CONSTANT = 0.18f;

	// Time constant in seconds.
	protected float timeConstant;

	// System.nanoTime() of the first sample, 0 until a sample arrives.
	protected long startTime;

	// System.nanoTime() of the latest sample.
	protected long timestamp;

	// Number of samples counted since the start.
	protected int count;

	/**
	 * Create a filter with the default time constant.
	 */
	public AveragingFilter() {
		this(DEFAULT_TIME_CONSTANT);
	}

	/**
	 * Create a filter with a provided time constant.
	 */
	public AveragingFilter(float timeConstant) {
		this.timeConstant = timeConstant;
		// Runs before the subclass fields are set, so an overriding reset() must check its own
		// fields for null.
		reset();
	}

	/**
	 * Clear the timing state, so the sample rate is measured again from the next sample.
	 */
	public void reset() {
		startTime = 0;
		timestamp = 0;
		count = 0;
	}
}
