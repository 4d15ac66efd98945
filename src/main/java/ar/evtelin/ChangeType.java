/*
 * Kinds of change to a tracked item; MaskUpdateTask handles REMOVED separately from the others.
 */
package ar.evtelin;

public enum ChangeType {

    CREATED,
    UPDATED,
    REMOVED

}
