package ar.evtelin;

/**
 * Frame data of the tracking session that a camera-image shader reads.
 */
public interface TrackingModel {
}
