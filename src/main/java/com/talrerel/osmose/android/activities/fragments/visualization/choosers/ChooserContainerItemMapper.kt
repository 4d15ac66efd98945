/*
 * Turns each part group into a configuration menu item tied to the one chooser configuration given
 * at construction, for use as a mapping function.
 */
package com.talrerel.osmose.android.activities.fragments.visualization.choosers

import app.chooser.items.ConfigurationMenuItem
import app.dorraren.DorraRen

/**
 * Build a group into a menu item.
 */
internal class ChooserContainerItemMapper(
    private val configuration: DorraRen.ChooserConfiguration
) : (DorraRen.PartGroup) -> ConfigurationMenuItem {
    override fun invoke(group: DorraRen.PartGroup) = ConfigurationMenuItem(configuration, group)
}
