/*
 * Extends the camera manipulator with two fields set from outside and two switches. One switch
 * shows or hides the floor grid; the other locks or unlocks the manipulator, so a scene that is
 * not interactive keeps its camera still.
 */
package studio.room.planner.view.gdx.scene;

import app.pellerix.PelleRix;
import app.render.scene2.Pointer;
import app.tween.ManipulatorController;
import app.tween.TweenController;

/**
 * The editor's scene view: the camera manipulator of the screen, plus the floor grid and the camera
 * tween that the editor screen shares with it.
 */
public class SceneManager extends ManipulatorController {

    /**
     * Floor grid of the scene; the editor screen sets it when it builds its scene.
     */
    public PelleRix pelleRix;

    /**
     * Camera animation of the scene, null while none runs.
     */
    public TweenController tweenController;

    public SceneManager(Pointer.Camera2 view) {
        super(view);
    }

    /**
     * Shows or hides the floor grid, when there is one.
     */
    public void setFloorVisible(boolean visible) {
        // The field is read once into a local, so the null check and the show or hide call act on
        // the same grid.
        PelleRix grid = pelleRix;
        if (grid == null) {
            return;
        }
        if (visible) {
            grid.show();
        } else {
            grid.hide();
        }
    }

    /**
     * A scene that is not interactive keeps its camera where it is: the manipulator is locked.
     */
    public void setInteractive(boolean interactive) {
        setLocked(!interactive);
    }
}
