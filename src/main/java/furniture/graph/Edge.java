package furniture.graph;

/**
 * An edge represents a relationship between two vertices in the graph
 * 
 * @param <L>
 *            the class of the nodes on the left end
 * @param <R>
 *            the class of the nodes on the right end
 */
public abstract class Edge<L extends Vertex, R extends Vertex, T> {

    /** The node on the left */
    public L left;
    /** The node on the right */
    public R right;
    /** The data of the edge */
    public T data;

    /**
     * hashCode is not overridden to match this equals, so hashed collections may hold duplicate
     * edges.
     */
    @SuppressWarnings("PMD.UselessOverridingMethod") // Check equality
    @Override
    public boolean equals(final Object obj) {

        boolean isEqual = false;

        // Requires the exact same class, so a NodeEdge never equals another Edge subclass even
        // when its ends match.
        if ((obj != null) && (obj.getClass() == this.getClass())) {
            final Edge<L, R, T> edge = (Edge<L, R, T>) obj;
            // Compares ends by identity and in order: the edge (a, b) is not equal to (b, a), and
            // data is ignored.
            isEqual = (edge.right == this.right) && (edge.left == this.left);
        }

        return isEqual;
    }

    @Override
    public String toString() {
        // Throws NullPointerException when either end is null.
        return "edge : [" + this.left.toString() + "; " + this.right.toString() + "]\n";
    }

}
