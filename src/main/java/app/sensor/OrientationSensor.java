/*
 * Turns sensor callbacks into screen-adjusted vectors: gyroscope readings go to rotationVector,
 * gravity readings to orientationVector, and accelerometer readings are low-pass filtered into a
 * gravity estimate before going to orientationVector. provider must be set before any callback,
 * since every case uses it.
 */
package app.sensor;

import gfx.math.vector3.Vector32;
import matrix.dense.ConcreteMatrix;

public class OrientationSensor implements SensorDataListener {

	public final Vector32 gravityFilter = new Vector32(0F);
	public SensorProvider provider;
	public ConcreteMatrix orientationVector = new ConcreteMatrix(3, 1);
	public ConcreteMatrix rotationVector = new ConcreteMatrix(3, 1);

	public final void stop() {
		if (provider != null) {
			provider.stop();
			provider = null;
		}
	}

	@Override
	public void onSensorValues(long timestamp, SensorType type, float x, float y, float z) {
		switch (type) {
			case GYROSCOPE:
				// All three axes are negated before the screen rotation is applied.
				rotationVector = provider.getScreenAdjustedVector(-x, -y, -z);
				break;
			case GRAVITY:
				orientationVector = provider.getScreenAdjustedVector(-x, -y, -z);
				break;
			case ACCELEROMETER:

				// use a low pass filter to keep gravity only
				final float alpha = 0.8F;

				// Each reading moves the estimate 20% of the way: starting from 0 with a steady
				// 9.8, it reads 1.96, then 3.53, then 4.78.
				gravityFilter.x = x*(1 - alpha) + gravityFilter.x*alpha;
				gravityFilter.y = y*(1 - alpha) + gravityFilter.y*alpha;
				gravityFilter.z = z*(1 - alpha) + gravityFilter.z*alpha;

				orientationVector = provider.getScreenAdjustedVector(-gravityFilter.x, -gravityFilter.y, -gravityFilter.z);
				break;
			default:
				throw new IllegalArgumentException("Unsuported sensor type : " + type);
		}
	}
}
