/*
 * Empty interface; ArStateController takes its host as this type and casts it to EditorScreen.
 */
package app.ar.camera.planes;

public interface PlaneListener {
}
