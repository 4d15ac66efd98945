/*
 * Maps a fixed index to one of three image buttons found through the view holder, so each button
 * can be fetched later by a no-argument function; indexes other than 0, 1 and 2 throw
 * NullPointerException.
 */
package com.talrerel.osmose.android.activities.fragments.visualization.choosers

import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.util.views.TalrerelImageButton

/**
 * Lookup our navigation buttons.
 */
internal class ChooserContainerButtonLookup(
    private val index: Int,
    private val holder: Chooser_Container.ChooserViewHolder
) : () -> TalrerelImageButton {
    override fun invoke() = when (index) {
        0 -> holder.findView(R.id.fragment_part_chooser_close_button) as TalrerelImageButton
        1 -> holder.findView(R.id.fragment_part_chooser_search_button) as TalrerelImageButton
        2 -> holder.findView(R.id.fragment_part_chooser_tools_opener) as TalrerelImageButton
        else -> throw NullPointerException()
    }
}
