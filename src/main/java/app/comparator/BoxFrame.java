/*
 * Axis-aligned bounding box that keeps its derived center and size current after every point, and
 * offers a ray test. Every growth method funnels into addPoint, which widens min and max and
 * recomputes center and size. intersects uses the slab method on min and max only.
 */
package app.comparator;

import app.physics.geometry.Ray2;
import com.badlogic.gdx.math.Rectangle;
import gfx.math.vector3.Vector32;

/** Axis-aligned box grown point by point; it is empty (not valid) until a point is added. */
public class BoxFrame {

    /**
     * Starting min at +infinity and max at -infinity makes the first point set both corners, and
     * leaves an unused box failing isValid.
     */
    public final Vector32 min = new Vector32(Float.POSITIVE_INFINITY);
    public final Vector32 max = new Vector32(Float.NEGATIVE_INFINITY);
    public final Vector32 center = new Vector32(0);
    public final Vector32 size = new Vector32(0);
    /** How far the box reaches along each axis from the origin: its far corner. */
    public final Vector32 extent = max;

    /** Grows the box to hold the point. */
    public BoxFrame addPoint(float x, float y, float z) {
        // E.g. adding (1,2,3) to an empty box gives min = max = (1,2,3) and size 0; then adding
        // (3,0,3) gives min (1,0,3), max (3,2,3), center (2,1,3) and size (2,2,0).
        min.set(Math.min(min.x, x), Math.min(min.y, y), Math.min(min.z, z));
        max.set(Math.max(max.x, x), Math.max(max.y, y), Math.max(max.z, z));
        center.set((min.x + max.x) / 2f, (min.y + max.y) / 2f, (min.z + max.z) / 2f);
        size.set(max.x - min.x, max.y - min.y, max.z - min.z);
        return this;
    }

    public BoxFrame extend(float x, float y, float z) {
        return addPoint(x, y, z);
    }

    public BoxFrame include(Vector32 point) {
        return addPoint(point.x, point.y, point.z);
    }

    /** Grows the box over a floor rectangle: x and width along x, y and height along z, at floor height 0. */
    public BoxFrame add(Rectangle rect) {
        addPoint(rect.x, 0f, rect.y);
        return addPoint(rect.x + rect.width, 0f, rect.y + rect.height);
    }

    public boolean isValid() {
        return min.x <= max.x && min.y <= max.y && min.z <= max.z;
    }

    /** Slab test: whether the ray (forward from its origin) crosses the box. */
    public boolean intersects(Ray2 ray) {
        if (!isValid()) {
            return false;
        }
        // near starts at 0, so hits behind the origin are ignored, while far starts unbounded.
        float near = 0f;
        float far = Float.POSITIVE_INFINITY;
        final float[] origin = {ray.origin.x, ray.origin.y, ray.origin.z};
        final float[] direction = {ray.direction.x, ray.direction.y, ray.direction.z};
        final float[] low = {min.x, min.y, min.z};
        final float[] high = {max.x, max.y, max.z};
        for (int axis = 0; axis < 3; axis++) {
            // A ray parallel to this slab hits only if its origin already lies within it.
            if (direction[axis] == 0f) {
                if (origin[axis] < low[axis] || origin[axis] > high[axis]) {
                    return false;
                }
                continue;
            }
            float t1 = (low[axis] - origin[axis]) / direction[axis];
            float t2 = (high[axis] - origin[axis]) / direction[axis];
            // E.g. origin 0, direction (1,0,0), box x from 2 to 4: t1 is 2 and t2 is 4, so near
            // becomes 2 and far becomes 4.
            near = Math.max(near, Math.min(t1, t2));
            far = Math.min(far, Math.max(t1, t2));
            if (near > far) {
                return false;
            }
        }
        return true;
    }
}
