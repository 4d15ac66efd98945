/*
 * Binds the chooser navigation base to the targets placement with items that cannot be selected
 * and content the navigation supplies itself. That content item is built once, on first request,
 * from the pending target of the activity's chooser container fragment.
 */
package com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation

import app.navigation.content.ContentNavigationItem
import app.controller.NavigationScreen
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.Chooser_Container
import com.talrerel.osmose.android.jcbordelet.R

/**
 * Configure the Targets interactions.
 */
internal class ChooserNavigationTargets : ChooserNavigation_Base(
    section
) {

    override val categoryId: Long
        get() = 0L

    override val isSelectable: Boolean
        get() = false

    override val isAllItemsWithSections = false

    override val isSpringboardOnly = false

    override fun getNavigationContainer() = R.id.chooser_container_targets

    /**
     * The targets are not a search's content: the navigation shows its own item.
     */
    override val manageContent = false

    /**
     * The first call runs the lazy block, so it needs the fragment attached to an activity, or
     * requireActivity throws.
     */
    override fun getManagedContentItem(): ContentNavigationItem = targetsLazy.value

    private val targetsLazy = lazy {
        // A missing container or pending target throws IllegalStateException; a failed lazy block
        // stores nothing, so a later call tries again.
        val container = with(Chooser_Container) {
            requireActivity().getContainerFragment()
        } ?: throw IllegalStateException("No chooser container available.")
        val pendingTarget = container.pendingTarget
            ?: throw IllegalStateException("No target available.")
        ContentNavigationItem(
            displayMode = ContentNavigationItem.DisplayMode.CONFIGURABLE_TARGETS,
            filters = pendingTarget
        )
    }

    companion object {
        // Section we are configuring.
        val section = NavigationScreen.ScreenPlacement.CHOOSER_TARGETS
    }

}
