/*
 * Removes the video list tool added by AddVideosFragment, looked up by its tag and removed in an
 * animated transaction applied synchronously.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.ar.visualization.VisualizationScreen

object RemoveVideosFragment : (VisualizationScreen, FragmentManager) -> Unit {
    override operator fun invoke(visualizationScreen: VisualizationScreen, fm: FragmentManager) {
        val videos: Fragment? = fm.findFragmentByTag("tool_videos_fragment_tag")

        // If no videos fragment is attached, nothing is committed and the call does nothing.
        if (videos == null) {
            return
        }

        visualizationScreen
            .beginAnimatedTransaction(fm, false, false)
            .remove(videos)
            .commitNow()
    }
}
