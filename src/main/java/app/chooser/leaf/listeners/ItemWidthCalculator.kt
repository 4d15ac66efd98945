/*
 * Computes a fixed item width so that count items and their padding gaps fit across the recycler's
 * inner width, then refreshes every adapter item.
 */
package app.chooser.leaf.listeners

import android.view.ViewGroup
import app.ui.dorraren.DorraRenAdapter
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.Chooser_Base

internal class ItemWidthCalculator(
    private val fragment: Chooser_Base.ChooserViewHolder,
    private val padding: Int,
    private val count: Int,
    private val photoData: DorraRenAdapter,
) : () -> Unit {
    override fun invoke() {
        // The width subtracts the recycler's padding, its margins and count+1 gaps. Example: 1000
        // wide, padding 20 each side, margins 10 each side, padding 8 and count 4 gives
        // 1000-40-20-40 = 900, then 225 per item. The division truncates, and a count of zero
        // throws ArithmeticException.
        val width = fragment.dataRecycler.width
            .minus(fragment.dataRecycler.paddingLeft).minus(fragment.dataRecycler.paddingRight)
            .let { it - (fragment.dataRecycler.layoutParams as ViewGroup.MarginLayoutParams).leftMargin }
            .let { it - (fragment.dataRecycler.layoutParams as ViewGroup.MarginLayoutParams).rightMargin }
            .minus(padding * (count + 1))
        photoData.fixedSize = width / count
        photoData.notifyAllItemsChanged()
    }
}
