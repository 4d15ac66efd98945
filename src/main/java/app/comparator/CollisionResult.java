/*
 * Collision outcome whose translation is never null: a null argument becomes a fresh zero vector.
 */
package app.comparator;

import gfx.math.vector3.Vector32;

/** Outcome of a collision test between two boxes: the push-out vector, or none. */
public class CollisionResult {

    /** The shared "no collision" result; its translation is zero. */
    public static final CollisionResult NO_COLLISION = new CollisionResult(null);

    /** The translation that separates the boxes; zero when there is no collision. */
    public final Vector32 translation;

    public CollisionResult(Vector32 translation) {
        this.translation = translation != null ? translation : new Vector32(0);
    }

    public boolean hasCollision() {
        // Identity test: any instance other than the shared NO_COLLISION counts as a collision,
        // even one with a zero translation.
        return this != NO_COLLISION;
    }
}
