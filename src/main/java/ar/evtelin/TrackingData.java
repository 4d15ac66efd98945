package ar.evtelin;

/**
 * Frame data of a tracking session whose camera image is in RGBA.
 */
public class TrackingData implements TrackingModel {
}
