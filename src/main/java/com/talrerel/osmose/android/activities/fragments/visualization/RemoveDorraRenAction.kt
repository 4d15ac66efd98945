/*
 * Removes the fragment tagged DorraRenFragmentTag, the tag ShowDorraRenAction adds it under, in an
 * animated transaction committed synchronously.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import androidx.fragment.app.FragmentManager
import app.ar.visualization.VisualizationScreen

object RemoveDorraRenAction : (VisualizationScreen, FragmentManager) -> Unit {
    override fun invoke(screen: VisualizationScreen, childFragmentManager: FragmentManager) {
        val dorraRenFragment =
            childFragmentManager.findFragmentByTag("DorraRenFragmentTag")
        // With no fragment under that tag no transaction is begun, so a second call does nothing.
        if (dorraRenFragment != null) {
            screen
                .beginAnimatedTransaction(childFragmentManager, false, false)
                .remove(dorraRenFragment)
                .commitNow()
        }
    }
}
