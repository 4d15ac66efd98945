/*
 * Lists two app mode constants, NONE and FLOORING_APP, with no behaviour.
 */
package ar.evtelin;

public enum AppMode {

    NONE,
    FLOORING_APP

}
