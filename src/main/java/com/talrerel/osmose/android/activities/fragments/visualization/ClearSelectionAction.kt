/*
 * Delegates entirely to the screen's updateButtonLayouts and has no logic of its own.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import app.ar.visualization.VisualizationScreen

/**
 * Closes every opened button group of the screen, so no menu stays selected.
 */
object ClearSelectionAction : (VisualizationScreen) -> Unit {
    override fun invoke(screen: VisualizationScreen) {
        screen.updateButtonLayouts()
    }
}
