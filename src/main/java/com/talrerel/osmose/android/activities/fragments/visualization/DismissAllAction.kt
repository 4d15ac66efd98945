/*
 * Dismisses the popup with animation, then runs each removal action in turn, using the screen and
 * the child fragment manager.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import androidx.fragment.app.FragmentManager
import app.ar.visualization.VisualizationScreen
import app.catalog.actions.AnimationMode

/**
 * Closes everything shown over the scene: the point of information popup and every tool panel.
 */
object DismissAllAction : (VisualizationScreen, FragmentManager) -> Unit {
    override fun invoke(screen: VisualizationScreen, childFragmentManager: FragmentManager) {
        // The popup goes first; the six removals follow in a fixed order, each given the same
        // screen and child fragment manager.
        screen.poiPopup.dismiss(AnimationMode.ANIMATE)
        RemoveDorraRenAction.invoke(screen, childFragmentManager)
        RemoveToolProjectMenuAction.invoke(screen, childFragmentManager)
        RemoveToolAddToCartAction.invoke(screen, childFragmentManager)
        RemoveSettingsFragment.invoke(screen, childFragmentManager)
        RemoveCategoryChooserFragment.invoke(screen, childFragmentManager)
        RemoveVideosFragment.invoke(screen, childFragmentManager)
    }
}
