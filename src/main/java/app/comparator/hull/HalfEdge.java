/*
 * Half-edge node: vertex and face are fixed at construction, while next is linked afterwards and
 * stays null until then.
 */
package app.comparator.hull;

/**
 * Edge of a hull face, walked around the face through next; vertex is the vertex the edge starts
 * from.
 */
public class HalfEdge {
    public final HullVertex vertex;
    public final HullFace face;
    public HalfEdge next;

    public HalfEdge(HullVertex vertex, HullFace face) {
        this.vertex = vertex;
        this.face = face;
    }
}
