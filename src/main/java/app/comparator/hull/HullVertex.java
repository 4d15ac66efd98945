/*
 * Pairs an input point with a mutable index that HullBuilder sets twice: first the input position,
 * then the hull number for points that become vertices.
 */
package app.comparator.hull;

import gfx.math.vector3.Vector32;

/**
 * One input point of a {@link HullBuilder}. Before the build, index is the point's position in the
 * builder's pointBuffer; once the hull is built, the hull's vertices carry their index among the
 * hull vertices (the order of vertexPointIndices).
 */
public class HullVertex {
    public final Vector32 point;
    public int index;

    public HullVertex(Vector32 point, int index) {
        this.point = point;
        this.index = index;
    }
}
