package com.talrerel.osmose.android.activities.fragments.visualization.choosers

import app.chooser.items.MenuItem2
import app.chooser.items.TargetMenuItem

/**
 * Return true if the menu item has the proper type.
 */
internal object ChooserContainerTypeFilter : (MenuItem2) -> Boolean {
    /**
     * Keeps only items that are TargetMenuItem instances.
     */
    override fun invoke(item: MenuItem2) = item is TargetMenuItem
}
