/*
 * Removes the fragment tagged tooladdtocart_fragment_tag through an animated transaction committed
 * synchronously, so it is gone when invoke returns.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import androidx.fragment.app.FragmentManager
import app.ar.visualization.VisualizationScreen

object RemoveToolAddToCartAction : (VisualizationScreen, FragmentManager) -> Unit {
    override fun invoke(screen: VisualizationScreen, childFragmentManager: FragmentManager) {
        val toolAddToCartFragment = childFragmentManager.findFragmentByTag("tooladdtocart_fragment_tag")
        // If no fragment carries the tag, no transaction is begun and nothing changes.
        if (toolAddToCartFragment != null) {
            screen
                .beginAnimatedTransaction(childFragmentManager, true, false)
                .remove(toolAddToCartFragment)
                .commitNow()
        }
    }
}
