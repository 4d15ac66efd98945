/*
 * Writes the screen's poiPopup state into the Bundle held since construction.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import android.os.Bundle
import app.ar.visualization.VisualizationScreen

class SaveStateAction(
    val outState: Bundle
) : (VisualizationScreen) -> Unit {

    override fun invoke(screen: VisualizationScreen) {
        screen.poiPopup.saveState(outState)
    }
}
