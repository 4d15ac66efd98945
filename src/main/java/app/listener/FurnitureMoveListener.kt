package app.listener

import com.talrerel.osmose.core.model.objects.server.Furniture

/**
 * Listener to receive furniture events with a position.
 */
interface FurnitureMoveListener {
    /**
     * Position is the furniture's new place in its list.
     */
    fun onFurnitureMoved(furniture: Furniture, position: Int)
}
