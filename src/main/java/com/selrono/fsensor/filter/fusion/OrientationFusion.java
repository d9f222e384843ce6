package com.selrono.fsensor.filter.fusion;

/**
 * <p>
 * Base for filters that fuse the gyroscope with the accelerometer and the magnetometer into an
 * orientation. The accelerometer and magnetometer readings are handed over as they arrive; each
 * call to {@link #filter(float[])} takes the latest gyroscope reading and returns the orientation
 * in radians as [azimuth, pitch, roll], in the form SensorManager.getOrientation gives them.
 * <p>
 */
public abstract class OrientationFusion {

	@SuppressWarnings("unused")
	private static final String tag = OrientationFusion.class.getSimpleName();

	// Latest accelerometer reading in m/s^2, device coordinates.
	protected final float[] acceleration = { 0, 0, 0 };

	// Latest magnetometer reading in uT, device coordinates.
	protected final float[] magneticField = { 0, 0, 0 };

	// Time constant in seconds.
	protected float timeConstant;

	/**
	 * Create a fusion with a provided time constant, in seconds. A larger value trusts the
	 * gyroscope for longer before the accelerometer and magnetometer pull the result back.
	 */
	public OrientationFusion(float timeConstant) {
		this.timeConstant = timeConstant;
	}

	/**
	 * Set the latest accelerometer reading. The values are copied; at most three are used.
	 */
	public void setAcceleration(float[] acceleration) {
		copy(acceleration, this.acceleration);
	}

	/**
	 * Set the latest magnetometer reading. The values are copied; at most three are used.
	 */
	public void setMagneticField(float[] magneticField) {
		copy(magneticField, this.magneticField);
	}

	/**
	 * Start a new fusion run. The orientation is taken again from the accelerometer and
	 * magnetometer, and no time is integrated across the gap since the previous run.
	 */
	public void startFusion() {
		reset();
	}

	/**
	 * Stop the fusion run. The next run starts from scratch.
	 */
	public void stopFusion() {
		reset();
	}

	/**
	 * Fuse the latest gyroscope reading with the accelerometer and magnetometer.
	 *
	 * @param gyroscope
	 *            [X, Y, Z] angular speed in rad/s, device coordinates
	 * @return [azimuth, pitch, roll] in radians
	 */
	public abstract float[] filter(float[] gyroscope);

	/**
	 * Forget the orientation and the time of the last sample.
	 */
	protected abstract void reset();

	private static void copy(float[] from, float[] to) {
		System.arraycopy(from, 0, to, 0, Math.min(from.length, to.length));
	}
}
