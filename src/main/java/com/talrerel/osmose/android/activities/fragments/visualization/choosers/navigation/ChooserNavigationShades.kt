/*
 * Binds the chooser navigation base to the shades placement and container view, without sections,
 * taking its category from the fragment arguments.
 */
package com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation

import app.controller.NavigationScreen
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.core.model.configuration.ModelConfiguration

/**
 * Configure the interactions for the shades.
 */
internal class ChooserNavigationShades : ChooserNavigation_Base(
    section
) {

    /**
     * Read on each access from the TargetedSection argument; requireArguments throws
     * IllegalStateException without arguments, and a missing key yields 0.
     */
    override val categoryId
        get() = requireArguments().getLong("TargetedSection")

    override val isSpringboardOnly
        get() = ModelConfiguration.isShadeSpringboardEnabled

    override val isAllItemsWithSections = false

    override fun getNavigationContainer() = R.id.chooser_container_shades

    companion object {
        // Section we are configuring.
        val section = NavigationScreen.ScreenPlacement.CHOOSER_SHADES
    }
}
