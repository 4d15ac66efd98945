/*
 * Keeps the point cloud's shown or hidden state in a behavior subject that starts disabled.
 * setEnabled maps the flag to a state and publishes it, and observeState returns that same
 * subject.
 */
package app.core.ar.tracking;

import app.rx.BehaviorSubject;
import app.rx.ObservableSource;

/**
 * Holds whether the AR point cloud is shown and publishes each change; observeState() replays the
 * current state to a new observer.
 */
public class CloudManager {

	public enum CloudState {
		PT_CLOUD_ENABLE,
		PT_CLOUD_DISABLE
	}

	public final BehaviorSubject<CloudState> state = new BehaviorSubject<>(CloudState.PT_CLOUD_DISABLE);

	public void setEnabled(boolean enabled) {
		CloudState next = enabled ? CloudState.PT_CLOUD_ENABLE : CloudState.PT_CLOUD_DISABLE;
		// Only a change is published, so observers see each transition once.
		if (state.value != next) {
			state.setValue(next);
		}
	}

	public ObservableSource<CloudState> observeState() {
		return state;
	}
}
