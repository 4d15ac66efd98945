/*
 * On every scroll of the chooser list, it reruns ChooserScrollFadeAction, which fades the
 * placeholder in or out as the list's scrollability changes.
 */
package app.chooser.leaf.listeners

import androidx.recyclerview.widget.RecyclerView
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.leaf.ChooserItems_Base

internal class ChooserScrollListener(
    private val holder: ChooserItems_Base,
) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // The superclass handler runs before the fade check.
        super.onScrolled(recyclerView, dx, dy)
        holder.withView(ChooserScrollFadeAction(holder))
    }
}
