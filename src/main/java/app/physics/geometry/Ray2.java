/*
 * A ray made of an origin and a direction. It can project a point onto itself and return the point
 * at a given distance along it.
 */
package app.physics.geometry;

import gfx.math.vector3.Vector32;

public class Ray2 {

    public static class Length {

        public final static Length unlimited = new Length(-1f);

        public final float value;

        public Length(float value) {
            this.value = value;
        }

        public boolean isValid() {
            // Returns false for zero, negative (including unlimited, which is -1), infinite or NaN
            // values.
            return value > 0 && !Float.isInfinite(value);
        }
    }

    public final Vector32 origin = new Vector32(0), direction = new Vector32(0);

    public Ray2() {}

    public Ray2(Vector32 origin, Vector32 direction) {
        this.origin.setVector(origin);
        this.direction.setVector(direction);
        this.direction.normalize();
    }

    public Ray2(float ox, float oy, float oz, float dx, float dy, float dz) {
        origin.x = ox;
        origin.y = oy;
        origin.z = oz;
        direction.x = dx;
        direction.y = dy;
        // Unlike the vector constructor, this constructor stores the direction as given.
        direction.z = dz;
    }

    public float distanceAlong(Vector32 point) {
        // Distances are true lengths only when the direction has unit length. Example: origin
        // (1,0,0), direction (1,0,0) and point (4,2,0) give 3, and pointAt(3) returns (4,0,0).
        return direction.dot(point.x - origin.x, point.y - origin.y, point.z - origin.z);
    }

    public Vector32 pointAt(float distance) {
        final Vector32 result = new Vector32(direction);
        result.scale(distance);
        result.addVector(origin);
        return result;
    }

}
