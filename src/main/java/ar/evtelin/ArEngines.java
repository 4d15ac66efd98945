/*
 * Interface with no methods that nests an enum of six engine types.
 */
package ar.evtelin;

public interface ArEngines {


    enum EngineType {
        VUFORIA_ENGINE,
        METAIO_ENGINE,
        WIKITUDE_ENGINE,
        ARKIT_ENGINE,
        ARCORE_ENGINE,
        BRIDGE_ENGINE
    }


}
