/*
 * Handles a click on a DorraRen content row. Only PART_ITEM content is reported, to each selection
 * listener of the item's adapter, with the position captured at construction.
 */
package app.ui.dorraren

import app.ui.dorraren.DorraRenAdapter.DorraRenContentItem
import app.ui.dorraren.DorraRenAdapter.ItemState
import android.view.View
import app.listener.DorraRenListener as PartSelectionListener
import com.talrerel.osmose.core.model.objects.runtime.DorraRenItem

internal class ItemClickListener(
    private val holder: DorraRenContentItem,
    isSelectable: Boolean,
    state: ItemState,
    private val position: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Clicks on items of any other type do nothing.
        if (holder.content().type() == DorraRenItem.DorraRenItemType.PART_ITEM) {
            for (listener: PartSelectionListener in holder.adapter.selectionListeners) {
                listener.onPartSelected(holder.content(), position)
            }
        }
    }
}
