/*
 * Binds the chooser navigation base to the accessories placement and container view, with a zero
 * category id and items grouped into sections.
 */
package com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation

import app.controller.NavigationScreen
import com.talrerel.osmose.android.jcbordelet.R

/**
 * Configure the interactions for the accessories.
 */
internal class ChooserNavigationAccessories : ChooserNavigation_Base(
    section
) {

    override val categoryId: Long
        get() = 0L

    override val isAllItemsWithSections = true

    override val isSpringboardOnly = false

    override fun getNavigationContainer() = R.id.chooser_container_accessories

    /**
     * Passed to the base constructor, so it is read before any instance is built.
     */
    companion object {
        // Section we are configuring.
        val section = NavigationScreen.ScreenPlacement.CHOOSER_ACCESSORIES
    }

}
