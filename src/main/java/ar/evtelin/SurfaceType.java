/*
 * Surface kinds; MaskUpdateTask marks horizontal planes GROUND, which makes their mask the crop
 * target.
 */
package ar.evtelin;

public enum SurfaceType {

    UNKOWN,
    GROUND

}
