/*
 * Keeps the close and expand buttons of a view holder in step with the button states of the
 * container's current tab. Each button fades in or out only when its wanted visibility differs
 * from the one recorded on the holder, and the record is then updated so the next call does not
 * replay the animation.
 */
package com.talrerel.osmose.android.activities.fragments.visualization.choosers

import app.catalog.actions.AnimationBuilder
import app.catalog.actions.AnimationType
import app.controller.ShadeChooserScreen

/**
 * Update our toggles if necessary.
 */
internal class ChooserContainerToggleUpdater(
    private val container: Chooser_Container
) : (Chooser_Container.ChooserViewHolder) -> Unit {
    override fun invoke(holder: Chooser_Container.ChooserViewHolder) {
        val tab = container.getCurrentTabInfo()
        val states = tab?.buttonStates
        // A missing tab or missing states counts as hidden, because the null-safe comparison with
        // true gives false.
        val headerVisibility = states?.isChecked(ShadeChooserScreen.ShadeChooserAction.BACK) == true
        if (holder.headerVisible != headerVisibility) {
            AnimationBuilder(
                holder.closeButton,
                when {
                    headerVisibility -> AnimationType.ALPHA_IN
                    else -> AnimationType.ALPHA_OUT
                },
                null
            ).start()
            holder.headerVisible = headerVisibility
        }
        val initialVisibility = states?.isChecked(ShadeChooserScreen.ShadeChooserAction.SEARCH) == true
        if (holder.initialVisibility != initialVisibility) {
            AnimationBuilder(
                holder.expandButton,
                when {
                    initialVisibility -> AnimationType.ALPHA_IN
                    else -> AnimationType.ALPHA_OUT
                },
                null
            ).start()
            holder.initialVisibility = initialVisibility
        }
        // The expand button is marked activated only while it is visible and the search action is
        // pinned.
        holder.expandButton.isActivated =
            initialVisibility && states?.isPinned(ShadeChooserScreen.ShadeChooserAction.SEARCH) == true
    }
}
