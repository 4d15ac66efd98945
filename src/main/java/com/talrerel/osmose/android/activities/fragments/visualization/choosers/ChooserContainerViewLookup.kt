/*
 * Resolves one of six plain views through the view holder by index, from the back view at 0 to the
 * rotate-plus icon at 5, with no cast; other indexes throw NullPointerException.
 */
package com.talrerel.osmose.android.activities.fragments.visualization.choosers

import android.view.View
import com.talrerel.osmose.android.jcbordelet.R

/**
 * LookUp our views given our ChooserViewHolder.
 */
internal class ChooserContainerViewLookup(
    private val index: Int,
    private val holder: Chooser_Container.ChooserViewHolder
) : () -> View {
    /**
     * Each call repeats the lookup, since nothing is cached here.
     */
    override fun invoke(): View = when (index) {
        0 -> holder.findView(R.id.fragment_part_chooser_back)
        1 -> holder.findView(R.id.fragment_part_chooser_background)
        2 -> holder.findView(R.id.fragment_part_chooser_external_close)
        3 -> holder.findView(R.id.fragment_part_chooser_close_text)
        4 -> holder.findView(R.id.fragment_part_chooser_rotate_icon_minus)
        5 -> holder.findView(R.id.fragment_part_chooser_rotate_icon_plus)
        else -> throw NullPointerException()
    }
}
