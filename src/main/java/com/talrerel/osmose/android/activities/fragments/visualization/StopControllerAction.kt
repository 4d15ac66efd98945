/*
 * Only asks the screen to show its drawing buttons; nothing is stopped here.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import app.ar.visualization.VisualizationScreen

object StopControllerAction : (VisualizationScreen) -> Unit {

    override fun invoke(screen: VisualizationScreen) {
        screen.showDrawingButtons()
    }
}
