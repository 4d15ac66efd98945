/*
 * Attaches a new CameraFragment inside the screen's occultation view and commits at once; each
 * call creates a new instance without first looking up the tag.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import androidx.fragment.app.FragmentManager
import app.ar.visualization.VisualizationScreen
import com.talrerel.osmose.android.activities.fragments.camera.CameraFragment

object AddCameraFragment : (VisualizationScreen, FragmentManager) -> Unit {
    override operator fun invoke(visualizationScreen: VisualizationScreen, fm: FragmentManager) {
        val cameraFragment = CameraFragment()
        // The tag given here is the one RemoveCameraFragment looks up to detach it.
        fm
            .beginTransaction()
            .add(visualizationScreen.occultationView.id, cameraFragment, "camera_fragment_tag")
            .commitNow()
    }
}
