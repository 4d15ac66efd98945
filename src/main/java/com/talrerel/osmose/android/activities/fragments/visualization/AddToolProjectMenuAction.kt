/*
 * Creates a new ToolProjectMenu fragment and adds it to the left toolbox container in an animated
 * transaction, committed at once so it is attached before invoke returns.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import androidx.fragment.app.FragmentManager
import app.ar.visualization.VisualizationScreen
import com.talrerel.osmose.android.jcbordelet.R

/**
 * Adds the ToolProjectMenu fragment to the left container
 */
object AddToolProjectMenuAction : (VisualizationScreen, FragmentManager) -> Unit {

    override fun invoke(screen: VisualizationScreen, childFragmentManager: FragmentManager) {
        val fragment = ToolProjectMenu()
        // The tag must match the one RemoveToolProjectMenuAction looks up, or that removal finds
        // nothing.
        screen.beginAnimatedTransaction(childFragmentManager, true, false)
            .add(
                R.id.visualization_toolbox_left_container, fragment,
                "tool_project_menu_fragment_tag"
            )
            .commitNow()
    }
}
