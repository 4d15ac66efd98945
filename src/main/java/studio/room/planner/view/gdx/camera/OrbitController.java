/*
 * drag stores a yaw speed and a pitch speed from the latest finger movement. update, called once
 * per frame, turns the camera's offset from a pivot by those speeds and then damps them, so the
 * turn keeps going and fades out after the finger lifts. The pivot is worked out again every frame
 * from the target or from the scene's bounding box, so it follows them if they move. The offset
 * and right vectors are scratch space reused by update.
 */
package studio.room.planner.view.gdx.camera;

import app.comparator.OrientedBox;
import app.editor.controller.PlacementManager;
import app.render.scene2.Pointer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import gfx.math.vector3.Vector32;

/**
 * Turns the camera around the scene (or around a target object): a horizontal drag turns around the
 * vertical axis, a vertical drag tilts; the turn slows down after the finger is lifted.
 */
public class OrbitController implements CameraBehavior {

    /** Degrees turned per pixel dragged. */
    public static final float DEGREES_PER_PIXEL = 0.3f;
    /** Share of the speed kept from one frame to the next once the drag ended. */
    public static final float DAMPING = 0.85f;
    /** The camera never tilts closer than this to the vertical, in degrees. */
    public static final float MAX_PITCH = 85f;

    public final BasicObj target;
    public final PlacementManager scene;
    public final Pointer.Camera2 camera;
    public float yawSpeed;
    public float pitchSpeed;
    private final Vector3 offset = new Vector3();
    private final Vector3 right = new Vector3();

    public OrbitController(BasicObj target, PlacementManager scene, Pointer.Camera2 camera) {
        this.target = target;
        this.scene = scene;
        this.camera = camera;
    }

    /**
     * Drag of the finger, in pixels since the last event.
     */
    public void drag(float deltaX, float deltaY) {
        // Each drag event overwrites the speeds rather than adding to them. For example, 10 px to
        // the right gives a yawSpeed of -3 degrees per frame.
        yawSpeed = -deltaX * DEGREES_PER_PIXEL;
        pitchSpeed = -deltaY * DEGREES_PER_PIXEL;
    }

    /**
     * The point turned around: the target's position, else the center of the scene's box.
     */
    public Vector32 center() {
        if (target != null) {
            return new Vector32(target.getPosition());
        }
        OrientedBox box = scene.computeBoundingBox();
        // When the box is not valid, the pivot falls back to the origin.
        return box.isValid() ? new Vector32(box.center) : new Vector32(0);
    }

    @Override
    public void update() {
        // Once both speeds are below 0.01 degrees the glide is over. Zeroing them makes later
        // frames return here at once. A 3 degree speed damped by 0.85 gets under 0.01 after about
        // 36 frames.
        if (Math.abs(yawSpeed) < 0.01f && Math.abs(pitchSpeed) < 0.01f) {
            yawSpeed = 0f;
            pitchSpeed = 0f;
            return;
        }
        Vector32 pivot = center();
        Vector32 position = camera.getPosition();
        offset.set(position.x - pivot.x, position.y - pivot.y, position.z - pivot.z);
        float distance = offset.len();
        // A camera sitting exactly on the pivot has no direction to turn, so only the damping
        // runs.
        if (distance > 0f) {
            // current tilt, in degrees above the horizontal
            float pitch = MathUtils.asin(MathUtils.clamp(offset.y / distance, -1f, 1f)) * MathUtils.radiansToDegrees;
            // allowed is the part of pitchSpeed that keeps the tilt within plus or minus 85
            // degrees. For example, at a pitch of 80 with a pitchSpeed of 10, the clamp gives 85,
            // so only 5 degrees are applied.
            float allowed = MathUtils.clamp(pitch + pitchSpeed, -MAX_PITCH, MAX_PITCH) - pitch;
            // The tilt axis is horizontal and perpendicular to the offset. It is turned by the
            // same yaw as the offset, so the tilt then happens in the new vertical plane.
            right.set(offset).crs(Vector3.Y).nor();
            offset.rotate(Vector3.Y, yawSpeed);
            right.rotate(Vector3.Y, yawSpeed);
            offset.rotate(right, allowed);
            camera.setPositionComponents(pivot.x + offset.x, pivot.y + offset.y, pivot.z + offset.z);
            // Up is reset to world Y before lookAt, so the camera never rolls.
            camera.setUpComponents(0f, 1f, 0f);
            camera.lookAt(pivot.x, pivot.y, pivot.z);
            camera.update();
        }
        // Damping after every step makes the speeds shrink geometrically once drag stops being
        // called.
        yawSpeed *= DAMPING;
        pitchSpeed *= DAMPING;
    }
}
