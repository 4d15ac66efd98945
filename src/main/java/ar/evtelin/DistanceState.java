/*
 * A three-state result enum. Callers compare its constants directly.
 */
package ar.evtelin;

/**
 * Distance feedback of the marker tracking: the camera is too close to the marker, at a valid
 * distance, or no distance can be measured.
 */
public enum DistanceState {
    DISTANCE_INVALID,
    DISTANCE_TOO_CLOSE,
    DISTANCE_VALID
}
