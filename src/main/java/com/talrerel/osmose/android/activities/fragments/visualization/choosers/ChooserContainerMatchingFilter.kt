package com.talrerel.osmose.android.activities.fragments.visualization.choosers

import app.chooser.items.ConfigurationMenuItem
import app.chooser.items.ChooserMenuItem
import app.dorraren.DorraRen

/**
 * Return true if the item tab would match the given tab.
 */
internal class ChooserContainerMatchingFilter(
    private val tab: DorraRen.ChooserTab
) : (ChooserMenuItem) -> Boolean {
    /**
     * Items that are not ConfigurationMenuItem never match, whatever their option.
     */
    override fun invoke(item: ChooserMenuItem) = item is ConfigurationMenuItem && item.option == tab
}
