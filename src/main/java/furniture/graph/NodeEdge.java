package furniture.graph;

import gfx.math.vector3.Vector3;

/**
 * Specific type of edge the support graph of the scene
 */
public class NodeEdge extends LabeledEdge<Node2, Node2, Vector3> {

    /**
     * Constructor
     */
    public NodeEdge(Node2 left, Node2 right, Direction direction) {
        // The Vector3 data is not set here; edges whose data stays null are skipped when a node is
        // explored.
        super(left, right, direction);
    }

}
