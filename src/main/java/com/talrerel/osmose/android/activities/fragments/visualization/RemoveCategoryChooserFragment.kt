/*
 * Removes the shade category chooser added by AddCategoryChooserFragment, using the same animated
 * transaction flags as the add.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.ar.visualization.VisualizationScreen

object RemoveCategoryChooserFragment : (VisualizationScreen, FragmentManager) -> Unit {
    override operator fun invoke(visualizationScreen: VisualizationScreen, fm: FragmentManager) {
        val categoryChooser: Fragment? = fm.findFragmentByTag("tool_shade_category_chooser_fragment_tag")

        // A missing fragment ends the call quietly, so calling this twice, or before any add, does
        // nothing.
        if (categoryChooser == null) {
            return
        }

        visualizationScreen
            .beginAnimatedTransaction(fm, false, false)
            .remove(categoryChooser)
            .commitNow()
    }
}
