/*
 * Removes every pending callback and message from the screen's layout handler, because a null
 * token matches all.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import app.ar.visualization.VisualizationScreen

object CancelHandlerCallbacksAction : (VisualizationScreen) -> Unit {

    override fun invoke(screen: VisualizationScreen) {
        screen.layoutHandler.removeCallbacksAndMessages(null /*all!*/)
    }
}
