/*
 * Interface with no methods nesting three enums: orientation sufficiency, distance sufficiency,
 * and a searching, initializing or tracking status.
 */
package ar.evtelin;

public interface TrackingStates {


    enum OrientationState {
        ORIENTATION_NOT_ENOUGH,
        ORIENTATION_ENOUGH
    }

    enum DistanceState {
        DISTANCE_NOT_ENOUGH,
        DISTANCE_ENOUGH
    }

    enum TrackingStatus {
        SEARCHING,
        INITIALIZING,
        TRACKING
    }

}
