/*
 * Binds the chooser navigation base to the themes placement and container view, with no sections
 * and no springboard-only mode.
 */
package com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation

import app.controller.NavigationScreen
import com.talrerel.osmose.android.jcbordelet.R

/**
 * Configure the interactions for the themes.
 */
internal class ChooserNavigationThemes : ChooserNavigation_Base(
    section
) {
    /**
     * Zero is returned on every access, as in the accessories and targets setups.
     */
    override val categoryId: Long
        get() = 0L

    override val isAllItemsWithSections = false

    override val isSpringboardOnly = false

    override fun getNavigationContainer() = R.id.chooser_container_themes

    companion object {
        // Section we are configuring.
        val section = NavigationScreen.ScreenPlacement.CHOOSER_THEMES
    }

}
