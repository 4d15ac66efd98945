package ar.evtelin;

public interface Observation {

}
