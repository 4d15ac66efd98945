package ar.evtelin;

public interface Marker {

    /**
     * Forgets the tracked anchors and planes, so tracking starts again from searching.
     */
    void reset();
}
