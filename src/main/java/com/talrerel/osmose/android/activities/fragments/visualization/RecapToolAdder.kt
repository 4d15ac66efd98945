/*
 * Picks a recap screen placement from the configuration tab style given at construction and adds
 * the matching ToolRecap to the left toolbox container.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import androidx.fragment.app.FragmentManager
import app.controller.NavigationScreen
import app.ar.visualization.VisualizationScreen
import app.view.ConfigurationView.ConfigurationTab as ConfigurationViewTab
import com.talrerel.osmose.android.jcbordelet.R

class RecapToolAdder(
    private val recapStyle: ConfigurationViewTab
) : (VisualizationScreen, FragmentManager) -> Unit {
    override operator fun invoke(visualizationScreen: VisualizationScreen, fm: FragmentManager) {
        // CART maps to RECAP_CART, DIRECT_SEND to RECAP_SEND and NONE to RECAP_ONLY; any other tab
        // throws IllegalArgumentException before a fragment or transaction is created.
        val screenPlacement: NavigationScreen.ScreenPlacement =
            when (recapStyle) {
                ConfigurationViewTab.CART ->
                    NavigationScreen.ScreenPlacement.RECAP_CART
                ConfigurationViewTab.DIRECT_SEND ->
                    NavigationScreen.ScreenPlacement.RECAP_SEND
                ConfigurationViewTab.NONE ->
                    NavigationScreen.ScreenPlacement.RECAP_ONLY
                else ->
                    throw IllegalArgumentException("Unsupported recap style : $recapStyle")
            }
        val recap = ToolRecap.newInstance(screenPlacement)
        // The first flag is true here, while the right-container adders pass false; the fragment
        // is registered under the tag tooladdtocart_fragment_tag.
        visualizationScreen
            .beginAnimatedTransaction(fm, true, false)
            .add(
                R.id.visualization_toolbox_left_container,
                recap,
                "tooladdtocart_fragment_tag"
            )
            .commitNow()
    }
}
