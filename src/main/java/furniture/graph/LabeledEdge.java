package furniture.graph;

/**
 * Labeled Edge
 * 
 * @param <L>
 *            the class of the nodes on the left end
 * @param <R>
 *            the class of the nodes on the right end
 */
public class LabeledEdge<L extends Vertex, R extends Vertex, T> extends Edge<L, R, T> {

    /** Direction */
    public enum Direction {

        /**
         * The direction of the edge is from left to right
         */
        LEFT2RIGHT,

        /**
         * The direction of the edge is from right to left
         */
        RIGHT2LEFT
    }

    /**
     * The direction of the edge
     */
    public Direction direction;

    /**
     * Constructor
     */
    public LabeledEdge(L left, R right, Direction direction) {
        // The data field is left null; a subclass or caller must set it.
        this.left = left;
        this.right = right;
        this.direction = direction;
    }

    @Override
    public String toString() {
        // The arrow shows direction, not which end comes first: RIGHT2LEFT prints "left <- right".
        return "Edge : [" + this.left.toString() + ((this.direction == Direction.LEFT2RIGHT) ? " -> " : " <- ") + this.right.toString() + "]\n";
    }

}
