package ar.evtelin;

public interface Tracked {

    /** Whether the tracked surface lies flat or stands upright. */
    PlaneOrientation getPlaneType();
}
