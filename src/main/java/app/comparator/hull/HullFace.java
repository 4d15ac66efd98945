/*
 * Builds a face as a closed ring of half-edges, one per vertex in the given order, each created
 * with this face; the last edge's next leads back to firstEdge.
 */
package app.comparator.hull;

/**
 * Face of a hull: a loop of vertexCount half-edges starting at firstEdge, counter-clockwise seen
 * from outside the hull.
 */
public class HullFace {
    public HalfEdge firstEdge;
    public int vertexCount;

    /** Builds the face over the given vertices, in order. */
    public HullFace(HullVertex... vertices) {
        vertexCount = vertices.length;
        HalfEdge previous = null;
        for (HullVertex vertex : vertices) {
            final HalfEdge edge = new HalfEdge(vertex, this);
            if (previous == null) {
                firstEdge = edge;
            } else {
                previous.next = edge;
            }
            previous = edge;
        }
        // With no vertices the loop does nothing, firstEdge stays null, vertexCount is 0 and no
        // ring is closed.
        if (previous != null) {
            previous.next = firstEdge;
        }
    }
}
