/*
 * Calls the screen's updateButtons with an empty set and does nothing else.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import app.ar.visualization.VisualizationScreen

/**
 * Rebuilds every button of the screen from the current session (an empty set updates them all).
 */
object ReloadConfigurationAction : (VisualizationScreen) -> Unit {
    override fun invoke(screen: VisualizationScreen) {
        screen.updateButtons(emptySet())
    }
}
