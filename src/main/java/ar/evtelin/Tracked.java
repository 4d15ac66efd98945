package ar.evtelin;

public interface Tracked {

}
