package ar.evtelin;

/**
 * Life cycle of the camera observation of an AR session, driven by the hosting fragment.
 */
public interface Observation {

    void pause();

    void resume();

    void stop();

    void destroy();

    /**
     * The display rotated; the camera image must be laid out again.
     */
    void orientationChanged();
}
