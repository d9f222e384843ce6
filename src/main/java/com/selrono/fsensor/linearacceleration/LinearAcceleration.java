package com.selrono.fsensor.linearacceleration;

import com.selrono.fsensor.filter.BaseFilter;

import java.util.Arrays;

/**
 * <p>
 * Calculates the linear acceleration by subtracting the gravity estimated by
 * the subclass from the input values.
 * <p>
 * 
 */
public abstract class LinearAcceleration {

	@SuppressWarnings("unused")
	private static final String tag = LinearAcceleration.class.getSimpleName();

	// The linear acceleration output vector
	private float[] output = { 0, 0, 0 };

	// The filter
	protected BaseFilter filter;

	/**
	 * Create a linear acceleration instance.
	 */
	public LinearAcceleration(BaseFilter filter) {
		this.filter = filter;
	}

	/**
	 * Calculate the linear acceleration
	 *
	 * @param values
	 *            [X, Y, Z] accelerometer values
	 */
	public float[] filter(float[] values) {

		// getGravity gets a copy, so a subclass that modifies its argument cannot change the
		// values subtracted below.
		float[] inputValues = Arrays.copyOf(values, values.length);

		float[] gravity = getGravity(inputValues);

		// Linear acceleration is raw input minus the gravity estimate. getGravity must return at
		// least three values.
		output[0] = values[0] - gravity[0];
		output[1] = values[1] - gravity[1];
		output[2] = values[2] - gravity[2];

		// The same array is returned and overwritten on every call.
		return output;
	}

	public abstract float[] getGravity(float[] values);

	public void setTimeConstant(float timeConstant) {
		filter.setTimeConstant(timeConstant);
	}

	public void reset() {
		filter.reset();
	}
}
