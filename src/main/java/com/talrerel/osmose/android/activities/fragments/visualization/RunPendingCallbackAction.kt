package com.talrerel.osmose.android.activities.fragments.visualization

import app.ar.visualization.VisualizationScreen

/**
 * Runs and clears the pending dismiss callback of the center view,
 * or falls back to [defaultValue] when none is set.
 */
object RunPendingCallbackAction :
    (VisualizationScreen, () -> Boolean) -> Boolean {
    override operator fun invoke(
        visualizationScreen: VisualizationScreen,
        defaultValue: () -> Boolean
    ): Boolean {
        // The callback runs at most once: it is cleared after running.
        val centerview = visualizationScreen.centerview
        val callback: (() -> Unit)? = centerview.onDismiss

        if (callback == null) {
            // defaultValue is only evaluated when no callback is pending.
            return defaultValue()
        }

        // If the callback throws, onDismiss is not cleared and remains set.
        callback.invoke()
        centerview.onDismiss = null
        return true
    }
}
