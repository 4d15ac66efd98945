/*
 * Switches the screen's poiPopup to AnimationMode.ANIMATE; the fragment manager is accepted to fit
 * the two-argument action type but ignored.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import androidx.fragment.app.FragmentManager
import app.ar.visualization.VisualizationScreen
import app.catalog.actions.AnimationMode

object SetAnimateModeAction : (VisualizationScreen, FragmentManager) -> Unit {
    override fun invoke(screen: VisualizationScreen, childFragmentManager: FragmentManager) {
        screen.poiPopup.setAnimationMode(AnimationMode.ANIMATE)
    }
}
