/*
 * drag turns a two-finger screen movement into a velocity in world space, along the camera's
 * current right and up axes. update moves the camera by that velocity each frame and keeps 0.8 of
 * it, so the slide goes on for a short while after the fingers lift.
 */
package studio.room.planner.view.gdx.camera;

import app.editor.controller.PlacementManager;
import app.render.scene2.Pointer;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import gfx.math.vector3.Vector32;

/**
 * Slides the camera in its own plane (right and up) with a two finger drag; the slide slows down
 * after the fingers are lifted.
 */
public class PanController implements CameraBehavior {

    /** Scene units moved per pixel dragged. */
    public static final float UNITS_PER_PIXEL = 2f;
    /** Share of the speed kept from one frame to the next once the drag ended. */
    public static final float DAMPING = 0.8f;

    public final BasicObj target;
    public final PlacementManager scene;
    public final Pointer.Camera2 camera;
    public final Vector3 speed = new Vector3();
    private final Vector3 right = new Vector3();
    private final Vector3 up = new Vector3();

    public PanController(BasicObj target, PlacementManager scene, Pointer.Camera2 camera) {
        this.target = target;
        this.scene = scene;
        this.camera = camera;
    }

    /**
     * Drag of the fingers, in pixels since the last event: the scene follows the fingers.
     */
    public void drag(float deltaX, float deltaY) {
        Vector32 direction = camera.getDirection();
        Vector32 cameraUp = camera.getUp();
        up.set(cameraUp.x, cameraUp.y, cameraUp.z).nor();
        // right is direction × up, so both axes follow the camera's current orientation. Screen x
        // maps to -right and screen y to +up, because screen y grows downward. For example, 5 px
        // to the right gives 10 units along -right.
        right.set(direction.x, direction.y, direction.z).crs(up).nor();
        speed.set(right).scl(-deltaX * UNITS_PER_PIXEL).mulAdd(up, deltaY * UNITS_PER_PIXEL);
    }

    @Override
    public void update() {
        // A squared length below 0.0001, that is a speed under 0.01 units per frame, ends the
        // slide and zeroes it.
        if (speed.len2() < 0.0001f) {
            speed.setZero();
            return;
        }
        camera.translate(speed.x, speed.y, speed.z);
        camera.update();
        speed.scl(DAMPING);
    }
}
