/*
 * Android SensorEventListener that holds the manager's default sensor of one type and passes each
 * event to the current SensorDataListener as a tagged three-axis reading.
 */
package app.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

public class SensorReader implements SensorEventListener {

	public final SensorManager sensorManager;
	public final List<Sensor> sensors = new ArrayList<>();
	public SensorDataListener listener;

	public SensorReader(SensorManager manager, int sensorType) {
		sensorManager = manager;
		// getDefaultSensor returns null when the device has no sensor of that type, and that value
		// is stored in the list as it is.
		sensors.add( manager.getDefaultSensor(sensorType) );
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// The timestamp is taken on arrival from System.nanoTime, not from the event.
		long timestamp = System.nanoTime();
		if (listener != null) {

			SensorDataListener.SensorType type;

			switch (event.sensor.getType()) {
				// Events from other sensor types are dropped.
				default:
					type = null;
					break;
				case Sensor.TYPE_GRAVITY:
					type = SensorDataListener.SensorType.GRAVITY;
					break;
				case Sensor.TYPE_ACCELEROMETER:
					type = SensorDataListener.SensorType.ACCELEROMETER;
					break;
				case Sensor.TYPE_GYROSCOPE:
					type = SensorDataListener.SensorType.GYROSCOPE;
					break;
			}

			if (type != null) {
				// Reads three values, which accelerometer, gravity and gyroscope events each
				// carry.
				listener.onSensorValues(timestamp, type, event.values[0], event.values[1], event.values[2]);
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// NOOP
	}
}
