/*
 * Removes the settings fragment that AddSettingsFragment added, found by their shared tag, through
 * the screen's animated transaction committed before returning.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.ar.visualization.VisualizationScreen

object RemoveSettingsFragment : (VisualizationScreen, FragmentManager) -> Unit {
    override operator fun invoke(visualizationScreen: VisualizationScreen, fm: FragmentManager) {
        val fragment: Fragment? = fm.findFragmentByTag("SettingsFragmentTag")

        // An absent fragment means the call returns at once and leaves the manager untouched.
        if (fragment == null) {
            return
        }

        visualizationScreen
            .beginAnimatedTransaction(fm, false, false)
            .remove(fragment)
            .commitNow()
    }
}
