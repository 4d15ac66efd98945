/*
 * Reverses AddToolProjectMenuAction: finds the menu by the same tag and removes it, passing the
 * same transaction flags and committing synchronously.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import androidx.fragment.app.FragmentManager
import app.ar.visualization.VisualizationScreen

object RemoveToolProjectMenuAction : (VisualizationScreen, FragmentManager) -> Unit {

    override fun invoke(screen: VisualizationScreen, childFragmentManager: FragmentManager) {
        val toolProjectMenuFragment = childFragmentManager.findFragmentByTag("tool_project_menu_fragment_tag")
        // When the fragment is absent no transaction starts, so calling this twice changes nothing
        // the second time.
        if (toolProjectMenuFragment != null) {
            screen.beginAnimatedTransaction(childFragmentManager, true, false)
                .remove(toolProjectMenuFragment)
                .commitNow()
        }
    }
}
