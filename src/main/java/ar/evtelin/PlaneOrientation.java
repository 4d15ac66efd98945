/*
 * Plane orientations; DefaultMaskManager ignores UNKOWN planes, and masks treat VERTICAL planes
 * specially.
 */
package ar.evtelin;

public enum PlaneOrientation {

    UNKOWN,
    HORIZONTAL,
    VERTICAL

}
