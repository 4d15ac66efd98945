/*
 * Maps the stored visualization mode to a spinner position, shifting the viewer by one when the AR
 * entry is present.
 */
package app.cart.controller

import android.content.Context
import app.parameters.AppParameters
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d

/**
 * Position of the stored visualization mode in the settings' mode spinner, the reverse of
 * [ViewModeSelectionListener]: 0 server default, then AR when [arEnabled], then the viewer.
 */
internal class ScreenColumnsFunction(private val arEnabled: Boolean) : (Context) -> Int {
    /**
     * E.g. VIEWER gives 2 with AR enabled and 1 without; AR with AR disabled falls back to 0.
     */
    override fun invoke(context: Context): Int = when (AppParameters.getVisualizationMode(context)) {
        Mode3d.AR -> if (arEnabled) 1 else 0
        Mode3d.VIEWER -> if (arEnabled) 2 else 1
        else -> 0
    }
}
