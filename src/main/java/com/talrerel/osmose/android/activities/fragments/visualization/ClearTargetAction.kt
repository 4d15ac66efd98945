/*
 * Calls showCapture with null, where SetFileAction passes a file; the fragment manager argument is
 * not used.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import androidx.fragment.app.FragmentManager
import app.ar.visualization.VisualizationScreen

object ClearTargetAction : (VisualizationScreen, FragmentManager) -> Unit {

    override fun invoke(screen: VisualizationScreen, childFragmentManager: FragmentManager) {
        screen.showCapture(null)
    }
}
