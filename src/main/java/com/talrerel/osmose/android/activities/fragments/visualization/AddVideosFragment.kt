/*
 * Opens the video list tool in the right toolbox container for the furniture of the configuration
 * passed at construction.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import app.ar.visualization.VisualizationScreen
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.android.jcbordelet.R

class AddVideosFragment(
    private val configuration: Configuration
) : (VisualizationScreen, FragmentManager) -> Unit {
    override operator fun invoke(visualizationScreen: VisualizationScreen, fm: FragmentManager) {
        // The id is read on each call, not at construction, so it comes from whatever furniture
        // the configuration returns at that moment.
        val furnitureId: Long = configuration.furniture().id()

        val videos = ToolVideos()
        val args = Bundle()
        // The opening args go in first with no screen placement, then the furniture id is added to
        // the same Bundle under its own key.
        BaseFragment.putOpeningArgs(args, BaseFragment.OpeningMode.NORMAL, null)
        args.putLong("VideoListFurnitureKey", furnitureId)
        videos.arguments = args
        visualizationScreen
            .beginAnimatedTransaction(fm, false, false)
            .add(R.id.visualization_toolbox_right_container, videos, "tool_videos_fragment_tag")
            .commitNow()
    }
}
