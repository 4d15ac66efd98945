/*
 * Class with no fields, constructors beyond the default, or methods.
 */
package ar.evtelin;

public class TrackingSession {

}
