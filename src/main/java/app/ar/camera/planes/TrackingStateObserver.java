/*
 * Copies each tracking status it receives into the owner's trackingState; completion sets it to
 * null, which isTracking treats as not tracking.
 */
package app.ar.camera.planes;

import ar.evtelin.TrackingStates;
import app.rx.Observer;

public class TrackingStateObserver implements Observer<TrackingStates.TrackingStatus> {
	public final ArStateController owner;

	public TrackingStateObserver(ArStateController owner) {
		this.owner = owner;
	}
	@Override public void onNext(TrackingStates.TrackingStatus trackingStatus) {
		this.owner.trackingState = trackingStatus;
	}
	@Override public void onComplete() {
		this.owner.trackingState = null;
	}
}
