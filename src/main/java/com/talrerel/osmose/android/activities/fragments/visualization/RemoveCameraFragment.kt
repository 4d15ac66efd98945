/*
 * Detaches the fragment that AddCameraFragment registered under the camera tag, using a plain
 * transaction with no animation that is committed synchronously.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import androidx.fragment.app.FragmentManager
import app.ar.visualization.VisualizationScreen

object RemoveCameraFragment : (VisualizationScreen, FragmentManager) -> Unit {
    override operator fun invoke(visualizationScreen: VisualizationScreen, fm: FragmentManager) {
        val cameraFragment =
            fm.findFragmentByTag("camera_fragment_tag")

        // An absent camera fragment is not an error; the call simply returns.
        if (cameraFragment == null) {
            return
        }

        fm
            .beginTransaction()
            .remove(cameraFragment)
            .commitNow()
    }
}
