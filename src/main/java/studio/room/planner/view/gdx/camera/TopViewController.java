/*
 * Keeps the camera pointing straight down, with -z as screen up, and moves it only on x and z.
 * drag sets a floor velocity, and update applies it and damps it each frame.
 */
package studio.room.planner.view.gdx.camera;

import app.editor.controller.PlacementManager;
import app.render.scene2.Pointer;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;

/**
 * Camera looking straight down on the floor plan: a drag moves it over the floor, without turning
 * it.
 */
public class TopViewController implements CameraBehavior {

    /** Scene units moved per pixel dragged. */
    public static final float UNITS_PER_PIXEL = 2f;
    /** Share of the speed kept from one frame to the next once the drag ended. */
    public static final float DAMPING = 0.8f;

    public final BasicObj target;
    public final PlacementManager scene;
    public final Pointer.Camera2 camera;
    /** Speed over the floor, on x and z. */
    public final Vector3 speed = new Vector3();

    public TopViewController(BasicObj target, PlacementManager scene, Pointer.Camera2 camera) {
        this.target = target;
        this.scene = scene;
        this.camera = camera;
    }

    /**
     * Drag of the finger, in pixels since the last event: the floor follows the finger.
     */
    public void drag(float deltaX, float deltaY) {
        // Screen x maps to world x and screen y to world z, both negated so the floor follows the
        // finger. For example, 4 px to the right gives -8 on x.
        speed.set(-deltaX * UNITS_PER_PIXEL, 0f, -deltaY * UNITS_PER_PIXEL);
    }

    @Override
    public void update() {
        // Direction and up are forced on every frame, so any tilt left by another behaviour is
        // undone the first time this one updates.
        camera.setDirectionComponents(0f, -1f, 0f);
        camera.setUpComponents(0f, 0f, -1f);
        // Below 0.01 units per frame the speed is zeroed. camera.update still runs, so the forced
        // orientation takes effect even when the camera is not moving.
        if (speed.len2() >= 0.0001f) {
            camera.translate(speed.x, 0f, speed.z);
            speed.scl(DAMPING);
        } else {
            speed.setZero();
        }
        camera.update();
    }
}
