package furniture.graph;

import app.collections.InnerArray;
import app.furniture.FurnitureObj;
import scene.transform.TransformSession;

/**
 * A vertex is a node a graph based on an edge class
 * 
 * @param <T>
 *            the type of the data the node contains
 * @param <E>
 *            the type of the edges that connects the nodes
 */
public abstract class Vertex<T, E extends Edge> {

    /** the data the vertex contains */
    public T data;
    /** the connection in the graph */
    public InnerArray<E> edges;
    /** Visit mark used for graph traversal */
    public boolean visited;

    /**
     * Recursive exploration of the graph. Applies the operation defined by the {@link TransformSession}
     * 
     * @param operation
     *            the transform operation to run
     */
    @SuppressWarnings("unchecked")
    public void propagate(final TransformSession operation) {
        switch (operation.mode) {
            case CONTAIN:
                // Only the first match sets modified; later matches found in the same traversal
                // leave it unchanged.
                if (!operation.modified && (data == operation.target || this instanceof FurnitureNode && ((FurnitureNode) this).data.contains(operation.target))) {
                    operation.modified = true;
                }
                break;
            case DEGREE:
                if (data == operation.target || this instanceof FurnitureNode && ((FurnitureNode) this).data.contains(operation.target)) {
                    // Records how many edges the node holding the target has; a later match
                    // overwrites an earlier one.
                    operation.step = edges.size;
                }
                break;
            case GETTER:
                if (data == operation.target || this instanceof FurnitureNode && ((FurnitureNode) this).data.contains(operation.target)) {
                    // The cast assumes any matching vertex is a FurnitureNode.
                    operation.controller = (FurnitureNode) this;
                }
                break;
            case GATHER:
                if (this instanceof FurnitureNode) {
                    // FurnitureNode data is a list of furniture, so all of it is collected; for any other
                    // vertex the single data value is added.
                    operation.entries.addAll(((InnerArray<FurnitureObj>) ((FurnitureNode) this).data));
                } else {
                    operation.entries.add((FurnitureObj) (Object) ((FurnitureNode) this).data);
                }
                break;
        }
        // Marked before visiting neighbours so that cycles and back edges do not visit this node
        // again.
        this.visited = true;
        for (final E edge : edges) {
            // Follows the right end unless it is this node or already visited; otherwise tries the
            // left end under the same rules. Null edges are skipped.
            if ((edge == null) || (edge.right == this) || (edge.right.visited == true)) {
                if ((edge != null) && (edge.left != this) && (edge.left.visited == false)) {
                    edge.left.propagate(operation);
                }
            } else {
                edge.right.propagate(operation);
            }
        }
    }

    /**
     * Reset the visit mark of all the nodes in the graph.
     */
    @SuppressWarnings("unchecked")
    public void resetVisited() {
        // Clears only nodes that are still marked, so the recursion stops at nodes already reset
        // and cannot loop. Unlike propagate, this does not check for null edges.
        this.visited = false;
        for (final E edge : edges) {
            if (edge.right.visited) {
                edge.right.resetVisited();
            }
            if (edge.left.visited) {
                edge.left.resetVisited();
            }
        }
    }
}
