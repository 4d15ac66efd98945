/*
 * Registers Android sensor listeners for the requested sensor kinds and forwards their readings to
 * one SensorDataListener. The constructor scans the device's sensors, keeps only the requested
 * kinds that are present, putting the accelerometer in when there is no gravity sensor, and
 * creates one SensorReader per remaining kind. start registers them; stop unregisters them,
 * detaches the listener and drops the activity. getScreenAdjustedVector remaps x and y by the
 * display rotation.
 */
package app.sensor;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.Surface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import matrix.dense.ConcreteMatrix;

@SuppressWarnings("WeakerAccess")
public class SensorProviderImpl implements SensorProvider {

	public final List<SensorReader> listeners = new ArrayList<>();
	public final Set<SensorDataListener.SensorType> supportedTypes = new HashSet<>();
	public Activity activity;

	public SensorProviderImpl(Activity activity, SensorDataListener listener, SensorDataListener.SensorType... types) {

		// An empty request is refused even though the accelerometer could be added below.
		if (types.length == 0) {
			throw new IllegalArgumentException("No need for a sensor provider if you don't want it to listen to sensors !");
		}

		this.activity = activity;

		SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);

		List<Sensor> sensorsList = sensorManager.getSensorList(Sensor.TYPE_ALL);

		// Each flag stays true unless a sensor of that type is listed.
		boolean simulatedGravity = true;
		boolean gyroAbsent = true;
		boolean accelerometerAbsent = true;

		for (Sensor sensor : sensorsList) {
			Log.i("Sensors", "" + sensor.getName());
			switch (sensor.getType()) {
				case Sensor.TYPE_GRAVITY:
					simulatedGravity = false;
					break;
				case Sensor.TYPE_ACCELEROMETER:
					accelerometerAbsent = false;
					break;
				case Sensor.TYPE_GYROSCOPE:
					gyroAbsent = false;
					break;
				default:
			}
		}

		Collections.addAll(supportedTypes, types);

		// Without a gravity sensor, GRAVITY is swapped for ACCELEROMETER even if the accelerometer
		// was not asked for: a request for GRAVITY and GYROSCOPE becomes ACCELEROMETER and
		// GYROSCOPE.
		if (simulatedGravity) {
			supportedTypes.remove(SensorDataListener.SensorType.GRAVITY);
			// If the accelerometer corresponds to the sum of all real forces applied, then gravity is part of it
			supportedTypes.add(SensorDataListener.SensorType.ACCELEROMETER);
		}

		if (gyroAbsent) supportedTypes.remove(SensorDataListener.SensorType.GYROSCOPE);
		// Runs after the swap, so a device with neither a gravity sensor nor an accelerometer
		// loses ACCELEROMETER as well, and the set can end up empty.
		if (accelerometerAbsent) supportedTypes.remove(SensorDataListener.SensorType.ACCELEROMETER);

		Log.i("Sensor Gravity", simulatedGravity ? "is simulated" : "is available");

		for (SensorDataListener.SensorType type : supportedTypes) {
			switch (type) {
				case GYROSCOPE:
					listeners.add(new SensorReader(sensorManager, Sensor.TYPE_GYROSCOPE));
					break;
				case GRAVITY:
					listeners.add(new SensorReader(sensorManager, Sensor.TYPE_GRAVITY));
					break;
				case ACCELEROMETER:
					listeners.add(new SensorReader(sensorManager, Sensor.TYPE_ACCELEROMETER));
					break;
				default:
					throw new IllegalArgumentException("Unsuported sensor type : " + type);
			}
		}

		// Attaches the listener to every reader created above.
		setListener(listener);

	}

	@Override
	public void start() {
		for (SensorReader reader : listeners) {
			for (Sensor sensor : reader.sensors) {
				// Each reader is registered as the event listener and passes readings on to the
				// shared SensorDataListener.
				reader.sensorManager.registerListener(
					reader,
					sensor,
					SensorManager.SENSOR_DELAY_GAME
				);
			}
		}
	}

	@Override
	public void stop() {

		for (SensorReader reader : listeners) {
			for (Sensor sensor : reader.sensors) {
				reader.sensorManager.unregisterListener(reader, sensor);
			}
		}

		// With a null listener, the readers ignore any further events.
		setListener(null);

		// Without an activity, getScreenAdjustedVector returns its new matrix without setting any
		// element.
		activity = null;
	}

	@Override
	public Set<SensorDataListener.SensorType> getSupportedTypes() {
		return supportedTypes;
	}

	@Override
	public ConcreteMatrix getScreenAdjustedVector(float x, float y, float z) {

		ConcreteMatrix matrix = new ConcreteMatrix(3, 1);

		if(activity != null) {
			int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();

			switch (rotation) {
				case Surface.ROTATION_0:
					matrix.setElement(0, x);
					matrix.setElement(1, y);
					break;
				case Surface.ROTATION_90:
					matrix.setElement(0, -y);
					matrix.setElement(1, x);
					break;
				case Surface.ROTATION_180:
					matrix.setElement(0, -x);
					matrix.setElement(1, -y);
					break;
				case Surface.ROTATION_270:
					matrix.setElement(0, y);
					matrix.setElement(1, -x);
					break;
			}

			matrix.setElement(2, z);
		}

		return matrix;
	}

	/**
	 * Sets the same listener, or null, on every reader.
	 */
	public final void setListener(SensorDataListener listener) {
		for (SensorReader reader : listeners) {
			reader.listener = listener;
		}
	}
}
