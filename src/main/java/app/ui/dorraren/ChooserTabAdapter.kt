/*
 * Shows a list of chooser tabs: each ChooserMenuItem is wrapped in a TabItem, which fills a row's
 * title and icon when it is bound. A click on any row hands that item's ChooserMenuItem to the
 * SelectionListener given at construction. The init block stores the fragment only as a weak
 * reference in the base adapter.
 */
package app.ui.dorraren

import android.view.View
import androidx.fragment.app.Fragment
import app.adapter.BaseItemAdapter
import d.a.a.a.b.o2.listitem.ListItem
import d.a.a.a.b.o2.listitem.SortableItem
import app.chooser.items.ChooserMenuItem
import app.listener.SelectionListener
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.android.util.views.TalrerelTextView
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder
import recycler.expand.ExpandableViewHolder
import java.lang.ref.WeakReference

class ChooserTabAdapter(
    context: Fragment,
    val listener: SelectionListener
) : BaseItemAdapter<SortableItem<*, *>>() {

    /**
     * Binding fills only a TabItemViewHolder; an EmptyTabViewHolder made by
     * createEmptyViewHolderInternal is left as inflated.
     */
    inner class TabItem(chooserTab: ChooserMenuItem) : ListItem<ChooserMenuItem, TabViewHolder>(chooserTab) {
        override fun bindViewHolderInternal(adapter: FlexibleAdapter<*>, holder: TabViewHolder, position: Int, payloads: List<Any?>) {

            if (holder is TabItemViewHolder) {
                content!!.let {
                    // Inactive tabs get a null title and non-selectable tabs get no icon; for
                    // example, active and not selectable shows the title with the icon hidden.
                    val title = if (it.active) it.getTitle() else null
                    val icon = if (it.selectable) it.getIconResId() else null

                    holder.title.setText(title)
                    // Visibility is set in both branches because holders are recycled, so a row
                    // that hid the icon for one tab must show it again for the next.
                    when (icon) {
                        null -> holder.icon.visibility = View.GONE
                        else -> {
                            holder.icon.setImageResource(icon)
                            holder.icon.visibility = View.VISIBLE
                        }
                    }
                }
            }
        }

        override fun getLayoutResInternal(): Int = R.layout.item_chooser_tab

        override fun createEmptyViewHolderInternal(adapter: FlexibleAdapter<*>, itemView: View): TabViewHolder = EmptyTabViewHolder(itemView, adapter)

        override fun createViewHolderInternal(adapter: FlexibleAdapter<*>, itemView: View): TabViewHolder = TabItemViewHolder(itemView, adapter)
    }

    /**
     * Expects every clicked item to be a TabItem, since the cast throws ClassCastException for any
     * other SortableItem; always returns true after notifying the listener.
     */
    override fun onOtherItemClick(item: SortableItem<*, *>, position: Int): Boolean {
        (item as TabItem).let {
            listener.onItemSelected(it.content!!)
        }

        return true
    }

    open class TabViewHolder(itemView: View, baseAdapter: FlexibleAdapter<*>) :
        ExpandableViewHolder(itemView, baseAdapter) {
        val view: View = itemView
    }

    class EmptyTabViewHolder(itemView: View, baseAdapter: FlexibleAdapter<*>) :
        TabViewHolder(itemView, baseAdapter)

    class TabItemViewHolder(itemView: View, baseAdapter: FlexibleAdapter<*>) : TabViewHolder(itemView, baseAdapter) {
        /**
         * The !! makes a layout without this view fail when the holder is created rather than
         * later during binding.
         */
        val title: TalrerelTextView = itemView.findViewById(R.id.item_chooser_tab_title)!!
        val icon: TalrerelImageView = itemView.findViewById(R.id.item_chooser_tab_icon)!!
    }

    /**
     * A WeakReference lets the fragment be collected even while this adapter is still referenced.
     */
    init {
        fragmentRef = WeakReference(context)
    }
}
