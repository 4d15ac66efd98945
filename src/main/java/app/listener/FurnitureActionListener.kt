package app.listener

import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.ServerCapture

/**
 * Listener for furniture events.
 */
interface FurnitureActionListener {
    /**
     * The checked flag gives the new selection state.
     */
    fun onFurnitureSelected(furniture: Furniture, checked: Boolean)
    fun onCaptureClicked(serverCapture: ServerCapture)
    fun onFurnitureDetails(furniture: Furniture)
    fun onFurnitureRenamed(furniture: Furniture?, name: String?)
    /**
     * The checked flag gives the new state of the configuration.
     */
    fun onConfigurationChanged(configuration: Configuration, checked: Boolean)

    /**
     * Event called when a piece of furniture quantity is changed.
     *
     * @param furniture The target furniture.
     * @param quantity  The new quantity.
     */
    fun onFurnitureQuantity(furniture: Furniture, quantity: Int)
    /**
     * isFavorite gives the new favorite state.
     */
    fun onFurnitureToggled(furniture: Furniture, isFavorite: Boolean)
}
