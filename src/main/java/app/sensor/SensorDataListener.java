/*
 * Receives one three-axis reading per call, with its sensor kind and a timestamp.
 */
package app.sensor;

public interface SensorDataListener {

	enum SensorType {
		ACCELEROMETER, GRAVITY, GYROSCOPE
	}

	void onSensorValues(long timestamp, SensorType type, float x, float y, float z);

}
