package com.talrerel.osmose.android.activities.fragments.visualization.choosers

import app.chooser.items.ChooserMenuItem
import app.chooser.items.TargetMenuItem

/**
 * Return true if the menu item has the proper type.
 */
internal object ChooserContainerTypeFilter : (ChooserMenuItem) -> Boolean {
    /**
     * Keeps only items that are TargetMenuItem instances.
     */
    override fun invoke(item: ChooserMenuItem) = item is TargetMenuItem
}
