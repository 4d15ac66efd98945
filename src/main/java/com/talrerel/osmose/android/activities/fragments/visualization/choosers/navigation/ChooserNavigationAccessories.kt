package com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation

import app.controller.NavigationScreen
import com.talrerel.osmose.android.jcbordelet.R

/**
 * Configure the interactions for the accessories.
 */
internal class ChooserNavigationAccessories : ChooserNavigation_Base(
    section
) {

    /**
     * Accessories always target section 0.
     */
    override val targetedSection: Long
        get() = 0L

    /**
     * Accessories is the only section here with search enabled.
     */
    override val isSearchEnabled = true

    override val isSpringboardEnabled = false

    override val containerId = R.id.chooser_container_accessories

    /**
     * Passed to the base constructor, so it lives in the companion to exist before the instance.
     */
    companion object {
        // Section we are configuring.
        val section = NavigationScreen.ScreenPlacement.CHOOSER_ACCESSORIES
    }

}
