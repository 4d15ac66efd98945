/*
 * touchDown records where any finger went down. touchUp turns a short tap by pointer 0 into a
 * point on the floor plane y = 0, using the camera's pick ray. It fills start and then end and
 * counts them in points. Only a placed point consumes the event.
 */
package studio.room.planner.view.gdx.measure;

import app.pellerix.PelleRix;
import app.physics.geometry.Ray2;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;
import studio.room.planner.view.gdx.screen.EngineContext;

/**
 * Measure tool input: while enabled, each tap puts a point on the floor; two points make a
 * measure, and a third tap starts a new one. Disabled, it lets every touch through.
 */
public class MeasureInput extends InputAdapter implements Disposable {

    /** A finger that moves less than this, in pixels, between down and up makes a tap. */
    public static final float TAP_SLOP = 10f;

    public final PelleRix grid;
    public final EngineContext engineContext;
    public boolean enabled;
    public final Vector3 start = new Vector3();
    public final Vector3 end = new Vector3();
    /** Points placed so far in the current measure: 0, 1 or 2. */
    public int points;
    private float downX, downY;

    public MeasureInput(PelleRix grid, EngineContext engineContext) {
        this.grid = grid;
        this.engineContext = engineContext;
    }

    /**
     * Distance between the two points of the measure, 0 until both are placed.
     */
    public float getDistance() {
        return points == 2 ? start.dst(end) : 0f;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        downX = screenX;
        downY = screenY;
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        // Only pointer 0 places points. A move of more than 10 px on either axis is not a tap.
        if (!enabled || pointer != 0
                || Math.abs(screenX - downX) > TAP_SLOP || Math.abs(screenY - downY) > TAP_SLOP) {
            return false;
        }
        // the tapped point of the floor (y = 0), in front of the camera
        Ray2 ray = engineContext.camera.pickRay(screenX, screenY);
        // A ray parallel to the floor never reaches it.
        if (Math.abs(ray.direction.y) < 1e-6f) {
            return false;
        }
        // distance is the ray parameter t where origin.y + t * direction.y = 0. For example, an
        // origin y of 3 and a direction y of -0.5 give t = 6. A negative t means the floor is
        // behind the camera.
        float distance = -ray.origin.y / ray.direction.y;
        if (distance < 0f) {
            return false;
        }
        Vector3 hit = new Vector3(ray.origin.x + ray.direction.x * distance, 0f,
                ray.origin.z + ray.direction.z * distance);
        // With 0 or 2 points, a tap starts a new measure at start. With 1 point, it completes the
        // measure at end.
        if (points != 1) {
            start.set(hit);
            points = 1;
        } else {
            end.set(hit);
            points = 2;
        }
        return true;
    }

    @Override
    public void dispose() {
        // Only the flag and the count are reset. start and end keep their values, but getDistance
        // returns 0 until two new points are placed.
        enabled = false;
        points = 0;
    }
}
