/*
 * Adds a SettingsFragment, opened with the in-visualization placement and a null second argument,
 * to the right toolbox container through the screen's animated transaction.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import androidx.fragment.app.FragmentManager
import app.controller.NavigationScreen
import app.ar.visualization.VisualizationScreen
import com.talrerel.osmose.android.activities.fragments.SettingsFragment
import com.talrerel.osmose.android.jcbordelet.R

object AddSettingsFragment : (VisualizationScreen, FragmentManager) -> Unit {
    override operator fun invoke(visualizationScreen: VisualizationScreen, fm: FragmentManager) {
        val fragment = SettingsFragment.newInstance(NavigationScreen.ScreenPlacement.SETTINGS_IN_VISUALIZATION, null)
        // "SettingsFragmentTag" must stay equal to the tag RemoveSettingsFragment looks up, or
        // that removal finds nothing and returns quietly.
        visualizationScreen
            .beginAnimatedTransaction(fm, false, false)
            .add(R.id.visualization_toolbox_right_container, fragment, "SettingsFragmentTag")
            .commitNow()
    }
}
