/*
 * On click, it smoothly scrolls the chooser's data recycler by the stored position value through
 * the chooser's withView.
 */
package app.chooser.leaf.listeners

import android.view.View
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.Chooser_Base
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.leaf.ChooserItems_Base

internal class ScrollByOnClickListener(
    private val position: Int,
    private val view: View,
    private val holder: ChooserItems_Base,
    viewHolder: Chooser_Base.ChooserViewHolder,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        holder.withView {
            // The same value serves as both dx and dy in pixels. RecyclerView applies only the
            // offset along the axis its layout manager can scroll.
            dataRecycler.smoothScrollBy(position, position)
        }
    }
}
