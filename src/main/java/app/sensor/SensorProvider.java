/*
 * Starts and stops sensors, lists the kinds it serves, and maps readings to screen axes.
 */
package app.sensor;

import java.util.Set;

import matrix.dense.ConcreteMatrix;

public interface SensorProvider {

	void start();

	void stop();

	Set<SensorDataListener.SensorType> getSupportedTypes();

	ConcreteMatrix getScreenAdjustedVector(float x, float y, float z);

}
