package studio.room.planner.view.gdx.screen;

import com.badlogic.gdx.graphics.Camera;

/**
 * What the objects of one editor screen share: the camera the scene is seen through.
 */
public class EngineContext {

    public final Camera camera;

    public EngineContext(Camera camera) {
        this.camera = camera;
    }
}
