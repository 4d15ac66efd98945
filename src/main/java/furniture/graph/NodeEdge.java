package furniture.graph;

import gfx.math.vector3.Vector32;

/**
 * Specific type of edge the support graph of the scene
 */
public class NodeEdge extends LabeledEdge<FurnitureNode, FurnitureNode, Vector32> {

    /**
     * Constructor
     */
    public NodeEdge(FurnitureNode left, FurnitureNode right, Direction direction) {
        // The Vector32 data is not set here; edges whose data stays null are skipped when a node is
        // explored.
        super(left, right, direction);
    }

}
