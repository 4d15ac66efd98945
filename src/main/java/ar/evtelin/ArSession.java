/*
 * Interface giving a session's engines, marker, tracking states and observation objects.
 */
package ar.evtelin;

public interface ArSession {


    ArEngines getEngines();

    Marker getMarker();

    TrackingStates getTrackingStates();

    Observation getObservation();


}
