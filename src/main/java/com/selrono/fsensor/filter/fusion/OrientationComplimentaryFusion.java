package com.selrono.fsensor.filter.fusion;

import android.hardware.SensorManager;

/**
 * <p>
 * Complementary filter for the orientation. The gyroscope is integrated into a rotation
 * quaternion between samples, which is smooth but drifts. The accelerometer and magnetometer
 * give an absolute orientation, which does not drift but is noisy. On every sample the
 * integrated rotation is blended towards the absolute one with
 * alpha = timeConstant / (timeConstant + dt): the gyroscope is trusted for short periods, the
 * accelerometer and magnetometer over longer ones.
 * <p>
 * The rotation maps device coordinates to world coordinates (east, north, up), as the matrix of
 * SensorManager.getRotationMatrix does, and the result is read out with
 * SensorManager.getOrientation.
 * <p>
 */
public class OrientationComplimentaryFusion extends OrientationFusion {

	@SuppressWarnings("unused")
	private static final String tag = OrientationComplimentaryFusion.class.getSimpleName();

	private static final float NS2S = 1.0f / 1000000000.0f;

	// Below this angle (rad) the slerp falls back to a plain linear blend.
	private static final double SLERP_THRESHOLD = 1e-4;

	// Fused rotation as a unit quaternion {w, x, y, z}.
	private final double[] rotation = { 1, 0, 0, 0 };

	// Whether the rotation has been taken from the accelerometer and magnetometer yet.
	private boolean initialized;

	// System.nanoTime() of the previous sample, 0 before the first one.
	private long timestamp;

	private final float[] referenceMatrix = new float[9];
	private final double[] referenceRotation = new double[4];
	private final float[] rotationMatrix = new float[9];

	/**
	 * Create the filter with a provided time constant, in seconds.
	 */
	public OrientationComplimentaryFusion(float timeConstant) {
		super(timeConstant);
	}

	/**
	 * Returns a new array on every call.
	 */
	@Override
	public float[] filter(float[] gyroscope) {
		long now = System.nanoTime();
		float dt = timestamp == 0 ? 0 : (now - timestamp) * NS2S;
		timestamp = now;

		if (dt > 0) {
			integrate(gyroscope, dt);
		}

		// getRotationMatrix fails while either reading is still missing or the device is in free
		// fall; the gyroscope alone carries the rotation meanwhile.
		if (SensorManager.getRotationMatrix(referenceMatrix, null, acceleration, magneticField)) {
			fromMatrix(referenceMatrix, referenceRotation);

			if (!initialized) {
				System.arraycopy(referenceRotation, 0, rotation, 0, 4);
				initialized = true;
			} else {
				// Example: timeConstant 0.4 and dt 0.02 give alpha 0.952, so each sample moves the
				// rotation 4.8% of the way to the absolute one.
				float alpha = timeConstant / (timeConstant + dt);
				slerp(rotation, referenceRotation, 1 - alpha, rotation);
			}
		}

		toMatrix(rotation, rotationMatrix);

		float[] orientation = new float[3];
		SensorManager.getOrientation(rotationMatrix, orientation);
		return orientation;
	}

	@Override
	protected void reset() {
		rotation[0] = 1;
		rotation[1] = 0;
		rotation[2] = 0;
		rotation[3] = 0;
		initialized = false;
		timestamp = 0;
	}

	/**
	 * Rotate by the angular speed, given in device coordinates, over dt seconds:
	 * q = q * (cos(angle / 2), axis * sin(angle / 2)).
	 */
	private void integrate(float[] gyroscope, float dt) {
		double wx = gyroscope[0];
		double wy = gyroscope[1];
		double wz = gyroscope[2];

		double speed = Math.sqrt(wx * wx + wy * wy + wz * wz);
		if (speed == 0 || Double.isNaN(speed) || Double.isInfinite(speed)) {
			return;
		}

		double halfAngle = speed * dt / 2;
		double s = Math.sin(halfAngle) / speed;

		double[] delta = { Math.cos(halfAngle), wx * s, wy * s, wz * s };
		multiply(rotation, delta, rotation);
		normalize(rotation);
	}

	/**
	 * result = a * b. result may be a or b.
	 */
	private static void multiply(double[] a, double[] b, double[] result) {
		double w = a[0] * b[0] - a[1] * b[1] - a[2] * b[2] - a[3] * b[3];
		double x = a[0] * b[1] + a[1] * b[0] + a[2] * b[3] - a[3] * b[2];
		double y = a[0] * b[2] - a[1] * b[3] + a[2] * b[0] + a[3] * b[1];
		double z = a[0] * b[3] + a[1] * b[2] - a[2] * b[1] + a[3] * b[0];

		result[0] = w;
		result[1] = x;
		result[2] = y;
		result[3] = z;
	}

	/**
	 * Spherical blend from a to b by t (0 gives a, 1 gives b), along the shorter way.
	 * result may be a or b.
	 */
	private static void slerp(double[] a, double[] b, double t, double[] result) {
		double dot = a[0] * b[0] + a[1] * b[1] + a[2] * b[2] + a[3] * b[3];

		// q and -q are the same rotation; flipping b keeps the blend on the shorter arc.
		double sign = 1;
		if (dot < 0) {
			dot = -dot;
			sign = -1;
		}

		double wa;
		double wb;
		double angle = Math.acos(Math.min(dot, 1));
		if (angle < SLERP_THRESHOLD) {
			wa = 1 - t;
			wb = t;
		} else {
			double sin = Math.sin(angle);
			wa = Math.sin((1 - t) * angle) / sin;
			wb = Math.sin(t * angle) / sin;
		}
		wb *= sign;

		for (int i = 0; i < 4; i++) {
			result[i] = wa * a[i] + wb * b[i];
		}
		normalize(result);
	}

	private static void normalize(double[] q) {
		double norm = Math.sqrt(q[0] * q[0] + q[1] * q[1] + q[2] * q[2] + q[3] * q[3]);
		if (norm == 0) {
			q[0] = 1;
			q[1] = 0;
			q[2] = 0;
			q[3] = 0;
			return;
		}
		for (int i = 0; i < 4; i++) {
			q[i] /= norm;
		}
	}

	/**
	 * Unit quaternion {w, x, y, z} of a 3x3 row-major rotation matrix.
	 */
	private static void fromMatrix(float[] m, double[] q) {
		double m00 = m[0], m01 = m[1], m02 = m[2];
		double m10 = m[3], m11 = m[4], m12 = m[5];
		double m20 = m[6], m21 = m[7], m22 = m[8];

		double trace = m00 + m11 + m22;
		// The largest of w, x, y, z is computed first, so the division below is well conditioned.
		if (trace > 0) {
			double s = Math.sqrt(trace + 1) * 2;
			q[0] = s / 4;
			q[1] = (m21 - m12) / s;
			q[2] = (m02 - m20) / s;
			q[3] = (m10 - m01) / s;
		} else if (m00 > m11 && m00 > m22) {
			double s = Math.sqrt(1 + m00 - m11 - m22) * 2;
			q[0] = (m21 - m12) / s;
			q[1] = s / 4;
			q[2] = (m01 + m10) / s;
			q[3] = (m02 + m20) / s;
		} else if (m11 > m22) {
			double s = Math.sqrt(1 + m11 - m00 - m22) * 2;
			q[0] = (m02 - m20) / s;
			q[1] = (m01 + m10) / s;
			q[2] = s / 4;
			q[3] = (m12 + m21) / s;
		} else {
			double s = Math.sqrt(1 + m22 - m00 - m11) * 2;
			q[0] = (m10 - m01) / s;
			q[1] = (m02 + m20) / s;
			q[2] = (m12 + m21) / s;
			q[3] = s / 4;
		}
		normalize(q);
	}

	/**
	 * 3x3 row-major rotation matrix of a unit quaternion {w, x, y, z}.
	 */
	private static void toMatrix(double[] q, float[] m) {
		double w = q[0], x = q[1], y = q[2], z = q[3];

		m[0] = (float) (1 - 2 * (y * y + z * z));
		m[1] = (float) (2 * (x * y - w * z));
		m[2] = (float) (2 * (x * z + w * y));
		m[3] = (float) (2 * (x * y + w * z));
		m[4] = (float) (1 - 2 * (x * x + z * z));
		m[5] = (float) (2 * (y * z - w * x));
		m[6] = (float) (2 * (x * z - w * y));
		m[7] = (float) (2 * (y * z + w * x));
		m[8] = (float) (1 - 2 * (x * x + y * y));
	}
}
