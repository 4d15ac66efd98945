/*
 * Static geometry helpers for the hull code: a closest-point query on a segment, plus three shared
 * scratch vectors whose contents any caller may overwrite.
 */
package app.comparator;

import gfx.math.vector3.Vector32;

public class HullMath {

    public static final Vector32 scratchA = new Vector32(0.0f);
    public static final Vector32 scratchB = new Vector32(0.0f);
    public static final Vector32 scratchC = new Vector32(0.0f);

    // Closest point to det on the segment from b to a
    public static Vector32 rayEdgeIntersect(final Vector32 a, final Vector32 b,
                                            final Vector32 det) {
        final Vector32 direction = new Vector32(a);
        direction.subVector(b);
        direction.normalize();
        final Vector32 projection = new Vector32(det);
        projection.subVector(b);
        final float intersection_length = projection.dotVector(direction);
        // Outside the segment the endpoint objects themselves are returned, not copies; e.g.
        // b=(0,0,0), a=(2,0,0), det=(5,1,0) projects to length 5 ≥ 2, so a.
        if (intersection_length <= 0.0f) {
            return b;
        }
        final Vector32 segment = new Vector32(a);
        segment.subVector(b);
        final float segment_length = segment.len();
        if (intersection_length >= segment_length) {
            return a;
        }
        final Vector32 intersection = new Vector32(b);
        direction.scale(intersection_length);
        intersection.addVector(direction);
        return intersection;
    }


}
