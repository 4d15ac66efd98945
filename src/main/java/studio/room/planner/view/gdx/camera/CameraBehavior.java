/*
 * Per-frame step shared by the orbit, pan and top-view camera controllers.
 */
package studio.room.planner.view.gdx.camera;

/**
 * Moves the camera each frame while its gesture is active.
 */
public interface CameraBehavior {

    void update();
}
