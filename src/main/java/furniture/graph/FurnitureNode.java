/*
 * Lets a drag push connected furniture. Each node holds a group of furniture and edges to its
 * neighbours, and each edge carries a direction vector. explore moves the node's group through the
 * controller, then follows every edge whose direction, seen from this node, points along the drag,
 * so a chain of touching pieces moves together. A visited set, created fresh for each drag, stops
 * any node from moving twice.
 */
package furniture.graph;

import app.collections.InnerArray;
import app.pellerix.DragController;
import app.furniture.FurnitureObj;
import gfx.math.vector3.Vector32;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Node for the support graph of a scene
 */
public class FurnitureNode extends Vertex<InnerArray<FurnitureObj>, NodeEdge> {

    /**
     * Constructor
     */
    public FurnitureNode() {
        // Starts with room for 16 edges.
        this.edges = new InnerArray<>(16);
    }

    /**
     * Translate the objects of the node and explore the neighbors lying in the dragged direction.
     * 
     * @param translations
     *            the translations to apply to the furnitures
     * @param relative
     *            whether the translation is relative
     * @param draggedPosition
     *            the direction in which the object is dragged
     * @param controller
     *            the controller applying the translation
     */
    public void explore(final Vector32 translations, boolean relative, Vector32 draggedPosition, final DragController controller) {
        // The set compares nodes by identity, counting each node object once whatever its equals
        // does; a new set per call means each drag starts with nothing visited.
        explore(translations, relative, draggedPosition, controller, Collections.newSetFromMap(new IdentityHashMap<FurnitureNode, Boolean>()));
    }

    private void explore(final Vector32 translations, boolean relative, Vector32 draggedPosition, final DragController controller, final Set<FurnitureNode> visited) {
        // Set.add returns false for a node already moved in this drag, which ends the branch
        // before a second translation.
        if (!visited.add(this)) {
            return;
        }
        // Moves this node's furniture before recursing, so each neighbour moves after the node
        // that reached it.
        controller.translateGroup(data, translations, relative);
        for (NodeEdge edge : edges) {
            // Edges without a direction vector are never followed.
            if (edge.data != null) {
                // When this node is the right end, the stored vector is reversed so it points away
                // from this node. Example: data (1,0,0) becomes (-1,0,0), which is followed for a
                // drag of (-1,0,0).
                if (edge.right == this) {
                    final Vector32 reversed = new Vector32(edge.data);
                    reversed.scale(-1.0f);
                    // Only neighbours with a positive dot product with the drag are pushed;
                    // perpendicular ones (dot 0) stay in place.
                    if (reversed.dotVector(draggedPosition) > 0) {
                        edge.left.explore(translations, relative, draggedPosition, controller, visited);
                        // continue skips the second test for this edge. When the reversed vector
                        // does not point along the drag, the code falls through to a test where
                        // edge.right != this is false, so the edge is not followed.
                        continue;
                    }
                }
                // Nodes already visited during this drag are skipped, so each node moves once
                // and cycles end.
                if ((edge.right != this) && (edge.data.dotVector(draggedPosition) > 0)) {
                    // Here this node is the left end. With data (0,0,1), a drag of (0,0,2) gives
                    // dot 2 and the right node is explored; a drag of (0,0,-1) gives -1 and it
                    // stays.
                    edge.right.explore(translations, relative, draggedPosition, controller, visited);
                }
            }
        }

    }

    @Override
    public String toString() {
        // Prints the node's furniture group through its own toString.
        return "Node : " + this.data.toString();
    }

}
