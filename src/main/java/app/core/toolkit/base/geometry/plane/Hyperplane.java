/*
 * The normal is normalized and distance is set to minus its dot with the point: normal (0,0,2)
 * through (0,0,3) gives distance -3.
 */
package app.core.toolkit.base.geometry.plane;

import gfx.math.vector3.Vector32;

/** The plane n.x + distance == 0 through a point, with a unit normal. */
public class Hyperplane {
    public final Vector32 normal;
    public final float distance;

    public Hyperplane(Vector32 normal, Vector32 point) {
        this.normal = new Vector32(normal).normalize();
        this.distance = -this.normal.dotVector(point);
    }
}
