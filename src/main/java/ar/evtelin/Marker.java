package ar.evtelin;

public interface Marker {

}
