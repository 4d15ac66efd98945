/*
 * Answers a yes/no question chosen by index, reading flags from the container's resources; any
 * index other than 0 or 1 throws NullPointerException.
 */
package com.talrerel.osmose.android.activities.fragments.visualization.choosers

import com.talrerel.osmose.android.jcbordelet.R

/**
 * Boolean returning closures deferring to our container.
 */
internal class ChooserContainerFlagProvider(
    private val index: Int,
    private val container: Chooser_Container
) : () -> Boolean {
    override fun invoke(): Boolean = when (index) {
        // Fullscreen hides the tabs whatever the resource flag says.
        0 -> !container.isFullscreen && container.resources.getBoolean(R.bool.display_part_chooser_tabs)
        1 -> container.resources.getBoolean(R.bool.enable_part_chooser_fullscreen)
        else -> throw NullPointerException()
    }
}
