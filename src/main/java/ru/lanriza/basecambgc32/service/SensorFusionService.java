/*
 * Fuses the phone's accelerometer, magnetometer and gyroscope readings through a complementary
 * orientation filter from a library, and reports three angles in degrees to a listener.
 * registerSensorManagerListeners subscribes to all three sensors at game rate, records a message
 * if the accelerometer or magnetometer is missing, and starts the fusion.
 * unregisterSensorManagerListeners reverses this. A listener must be set before registering,
 * because every sensor event calls it directly.
 */
package ru.lanriza.basecambgc32.service;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.selrono.fsensor.filter.fusion.OrientationComplimentaryFusion;
import com.selrono.fsensor.filter.fusion.OrientationFusion;

public class SensorFusionService implements SensorEventListener {
    /**
     * 0.4f is the coefficient passed to the library's fusion constructor.
     */
    OrientationFusion orientationFusion = new OrientationComplimentaryFusion(0.4f);

    float[] acceleration = { 0.0f, 0.0f, 0.0f };
    float[] magnetic = { 0.0f, 0.0f, 0.0f };
    float[] gyroscope = { 0.0f, 0.0f, 0.0f };


    float[] rotationMatrix = { 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f };
    float[] rawOrientation = { 0.0f, 0.0f, 0.0f };



    /**
     * Set on each registration. It is null when both the accelerometer and the magnetometer
     * registered.
     */
    String error = null;

    private SensorManager sensorManager = null;
    private SensorFusionEventListener listener = null;

    
    public SensorFusionService(Context context)
    {        
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }
    
    public String getError() {
    	return error;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            System.arraycopy(event.values, 0, acceleration, 0, event.values.length);

            orientationFusion.setAcceleration(acceleration);
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(event.values, 0, magnetic, 0, event.values.length);

            orientationFusion.setMagneticField(magnetic);
        } else if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            System.arraycopy(event.values, 0, gyroscope, 0, event.values.length);
        }
        
        // The filter runs on every event of any sensor type, using the latest gyroscope buffer,
        // which holds zeros until the first gyroscope event. Radians become degrees, so π/2 is
        // reported as 90.
        float[] fusionResult = orientationFusion.filter(gyroscope);
        listener.onOrientationChanged(Math.toDegrees(fusionResult[0]), Math.toDegrees(fusionResult[1]), Math.toDegrees(fusionResult[2]));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
 

	public void setListener(SensorFusionEventListener listener) {
		this.listener = listener;		
	}

	public void registerSensorManagerListeners() {
		boolean isAccelerometer = true;
		// registerListener returns false when the sensor is absent or cannot be registered. The
		// gyroscope's result is ignored, so a missing gyroscope produces no error message.
		if (!sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME))
			isAccelerometer = false;
		
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE),SensorManager.SENSOR_DELAY_GAME);
    
		boolean isMagnometer = true;
		if (!sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),SensorManager.SENSOR_DELAY_GAME))
			isMagnometer = false;
		
		
		if (!isAccelerometer && !isMagnometer) {
			error = "Your device doesn't support ACCELEROMETER and MAGNETIC_FIELD sensors";
		} else if (!isAccelerometer) {
			error = "Your device doesn't support ACCELEROMETER sensor";
		} else if (!isMagnometer) {
			error = "Your device doesn't support MAGNETIC_FIELD sensor";
		} else {
			error = null;
		}
		
        // Fusion starts even when an error message was recorded.
        orientationFusion.startFusion();
	}

	public void unregisterSensorManagerListeners() {
        // The fusion is stopped first, then every sensor registered for this listener is
        // unregistered in one call.
        orientationFusion.stopFusion();    

		sensorManager.unregisterListener(this);  
	}
}
