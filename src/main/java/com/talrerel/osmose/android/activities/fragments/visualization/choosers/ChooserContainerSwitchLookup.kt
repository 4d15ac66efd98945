/*
 * Fetches one of two switch widgets through the view holder by index, 0 for the apply-everywhere
 * toggle and 1 for the opacity switch; other indexes throw NullPointerException.
 */
package com.talrerel.osmose.android.activities.fragments.visualization.choosers

import androidx.appcompat.widget.SwitchCompat
import com.talrerel.osmose.android.jcbordelet.R

/**
 * Lookup our switches.
 */
internal class ChooserContainerSwitchLookup(
    private val index: Int,
    private val holder: Chooser_Container.ChooserViewHolder
) : () -> SwitchCompat {
    override fun invoke(): SwitchCompat = when (index) {
        0 -> holder.findView(R.id.fragment_part_chooser_apply_everywhere_toggle) as SwitchCompat
        1 -> holder.findView(R.id.fragment_part_chooser_opacity) as SwitchCompat
        else -> throw NullPointerException()
    }
}
