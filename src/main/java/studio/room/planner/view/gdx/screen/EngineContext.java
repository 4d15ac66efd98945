/*
 * An immutable holder of one camera. The gesture controller reads its direction from it, and the
 * measure input casts pick rays through it.
 */
package studio.room.planner.view.gdx.screen;

import app.render.scene2.Pointer;

/**
 * What the objects of one editor screen share: the camera the scene is seen through.
 */
public class EngineContext {

    public final Pointer.Camera2 camera;

    public EngineContext(Pointer.Camera2 camera) {
        this.camera = camera;
    }
}
