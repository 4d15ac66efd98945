/*
 * Drops views still animating out of the left and right toolbox containers, so they vanish at once
 * instead of finishing their exit.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import app.ar.visualization.VisualizationScreen

object ClearContainersAction : (VisualizationScreen) -> Unit {

    override fun invoke(screen: VisualizationScreen) {
        screen.toolboxLeftContainer.clearDisappearingChildren()
        screen.toolboxRightContainer.clearDisappearingChildren()
    }
}
