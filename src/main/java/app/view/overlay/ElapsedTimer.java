package app.view.overlay;

import com.badlogic.gdx.utils.TimeUtils;

/**
 * <p>
 *   A simple timer reporting the seconds elapsed since its start time, which can be reset
 * </p>
 */
public class ElapsedTimer {

	public boolean running = false;
	public long startTime = 0;
	public float elapsed = 0;

	public float elapsedSeconds() {
		// Returns 0 while stopped and leaves elapsed alone; while running it also stores the
		// value, so 2500 ms gives 2.5.
		return running ? (elapsed = (TimeUtils.millis() - startTime) / 1000f) : 0;
	}

	public void reset() {
		startTime = 0;
		elapsed = 0;
		running = false;
	}

}
