package com.selrono.fsensor.filter;

/**
 * <p>
 * A filter for three-channel sensor readings, such as accelerometer values.
 * <p>
 */
public interface BaseFilter {

	/**
	 * Filter the input.
	 *
	 * @param values
	 *            [X, Y, Z] sensor values
	 * @return the filtered [X, Y, Z] values
	 */
	float[] filter(float[] values);

	/**
	 * Set the time constant, in seconds, that controls how strongly the input is smoothed.
	 */
	void setTimeConstant(float timeConstant);

	/**
	 * Forget the input seen so far, so that the next sample starts a new run.
	 */
	void reset();
}
