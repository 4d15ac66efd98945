/*
 * Holds the current tracking status, orientation reason and distance state, each with a
 * BehaviorSubject that starts from a default value. ArController.setTrackingState writes
 * trackingState and trackingStateSubject directly, and setTrackingReason here emits a reason only
 * when it changes.
 */
package app.ar;

import ar.evtelin.TrackingStates;
import app.rx.BehaviorSubject;

public class TrackingStateHolder implements TrackingStates {

	public final BehaviorSubject<TrackingStates.OrientationState> trackingReasonSubject;
	public final BehaviorSubject<TrackingStates.TrackingStatus> trackingStateSubject;
	// Qualified, because the DistanceState inherited from TrackingStates would hide an import.
	public final BehaviorSubject<ar.evtelin.DistanceState> distanceSubject =
			new BehaviorSubject<>(ar.evtelin.DistanceState.DISTANCE_INVALID);
	/**
	 * Mirrors the last status emitted on trackingStateSubject and is compared against before each
	 * emit.
	 */
	public TrackingStates.TrackingStatus trackingState;
	public TrackingStates.OrientationState trackingReason;

	public TrackingStateHolder() {
		trackingReasonSubject = new BehaviorSubject<>(TrackingStates.OrientationState.ORIENTATION_ENOUGH);
		trackingStateSubject = new BehaviorSubject<>(TrackingStates.TrackingStatus.SEARCHING);
		trackingState = TrackingStates.TrackingStatus.SEARCHING;
		trackingReason = TrackingStates.OrientationState.ORIENTATION_ENOUGH;
	}

	public void setTrackingReason(TrackingStates.OrientationState state) {
		// A null state throws NullPointerException here.
		if (!state.equals(trackingReason)) {
			BehaviorSubject<TrackingStates.OrientationState> subject = this.trackingReasonSubject;
			subject.value = state;
			subject.hasValue = true;
			subject.emit(state);
			trackingReason = state;
		}
	}


}
