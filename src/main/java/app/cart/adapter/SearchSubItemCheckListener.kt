/*
 * Applies a sub-item checkbox change to the sub-item's parent, redraws that parent's header and
 * its sub-items, then notifies the adapter's search listener.
 */
package app.cart.adapter

import android.widget.CompoundButton
import com.talrerel.osmose.core.model.objects.runtime.search.SearchItemMultipleSubItem

class SearchSubItemCheckListener(
    private val holder: SearchAdapter.SearchContentItem,
    private val subItem: SearchItemMultipleSubItem
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(button: CompoundButton, checked: Boolean) {
        this.subItem.parent().setSelected(this.subItem.tag(), checked, holder.adapter.shadeSearch)
        holder.adapter.apply {
            // The header is located by a fresh MultiChoiceHeaderItem built around the parent, so
            // the lookup depends on that item's equality.
            val position = getGlobalPositionOf(SearchAdapter.MultiChoiceHeaderItem(subItem.parent()))
            // The count covers the header plus its sub-items; for example, a header with 3
            // sub-items refreshes 4 rows starting at the header, and a null sub-item list
            // refreshes only the header.
            val itemCount = ((holder.header as SearchAdapter.MultiChoiceHeaderItem).subItems?.size ?: 0) + 1
            notifyItemRangeChanged(position, itemCount)
        }
        holder.adapter.listener.onSearchChanged()
    }
}
