/*
 * A plane through a given point, held as a normal and an offset.
 */
package app.physics.geometry;

import gfx.math.vector3.Vector32;

public class Separation {

    // Offset of the plane from the origin along the normal
    public float distance;

    public final Vector32 normal = new Vector32(0);

    public Separation(Vector32 normal, Vector32 simplex) {
        update(normal, simplex);
    }

    public Separation update(Vector32 normal, Vector32 simplex) {

        normal.normalize();
        // Example with unit normal (0,1,0) and point (0,3,0): distance is -3, so normal·p +
        // distance equals 0 on the plane.
        final float distance = -normal.dotVector(simplex);
        this.normal.setVector(normal);
        this.distance = distance;

        return this;
    }
}
