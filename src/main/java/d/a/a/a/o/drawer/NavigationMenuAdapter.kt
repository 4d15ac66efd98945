/*
 * Drives the navigation drawer's list: each NavigationItem is wrapped in a NavigationMenuItem,
 * which picks the item_drawer_list layout and fills a DrawerViewHolder with the item's icon and
 * flavor-resolved title. A tap on a row reaches onOtherItemClick, which unwraps the NavigationItem
 * and hands it to every registered ModelListener. Empty rows get holders with no title view, and
 * binding skips them.
 */
package d.a.a.a.o.drawer

import android.app.Activity
import android.util.TypedValue
import android.view.View
import app.configurator3.getFlavorString
import app.adapter.BaseItemAdapter
import recycler.expand.ExpandableViewHolder
import d.a.a.a.b.o2.listitem.ListItem
import d.a.a.a.b.o2.listitem.SortableItem
import app.listener.ModelListener
import d.a.a.a.o.model.NavigationItem
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.util.views.TalrerelTextView
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder
import java.lang.ref.WeakReference
import java.util.HashSet

class NavigationMenuAdapter(context: Activity) : BaseItemAdapter<SortableItem<NavigationItem, FlexibleViewHolder>>() {

    /**
     * Callers add and remove listeners directly; the HashSet keeps each listener once and calls
     * them in no fixed order.
     */
    val listeners = HashSet<ModelListener>()

    init {
        // Held weakly so the adapter does not keep the Activity alive after it is destroyed.
        activityRef = WeakReference(context)
    }

    override fun onOtherItemClick(item: SortableItem<NavigationItem, FlexibleViewHolder>, position: Int): Boolean {
        // Any item reaching here must be a NavigationMenuItem, or the cast throws
        // ClassCastException.
        val navigationItem = (item as NavigationMenuItem).content()
        for (listener in listeners) {
            listener.onNavigationItemSelected(navigationItem)
        }
        return false
    }

    class NavigationMenuItem : ListItem<NavigationItem, FlexibleViewHolder> {

        constructor(navigationItem: NavigationItem) : super(navigationItem)
        constructor(isFooter: Boolean, itemSizeInDip: Int) : super(isFooter, itemSizeInDip, false)

        override fun bindViewHolderInternal(adapter: FlexibleAdapter<*>, holder: FlexibleViewHolder, position: Int, payloads: List<*>) {
            val drawerViewHolder = holder as DrawerViewHolder
            val tvTitle = drawerViewHolder.title
            // Holders built for empty rows have a null title, so nothing is bound for them.
            if (tvTitle != null) {
                tvTitle.setCompoundDrawableRes(content().icon, 0, 0, 0)
                tvTitle.text = tvTitle.context.getFlavorString(content().title)
                // getDimension already returns pixels, so the size is set in px; passing it as sp
                // would scale it a second time.
                tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvTitle.resources.getDimension(R.dimen.text_medium))
            }
        }

        override fun createEmptyViewHolderInternal(adapter: FlexibleAdapter<*>, view: View): FlexibleViewHolder {
            return DrawerViewHolder(view, adapter, true)
        }

        override fun createViewHolderInternal(adapter: FlexibleAdapter<*>, view: View): FlexibleViewHolder {
            return DrawerViewHolder(view, adapter, false)
        }

        override fun getLayoutResInternal(): Int {
            return R.layout.item_drawer_list
        }

    }

    class DrawerViewHolder(itemView: View, adapter: FlexibleAdapter<*>, isEmpty: Boolean) : ExpandableViewHolder(itemView, adapter) {
        val title: TalrerelTextView?

        init {
            if (!isEmpty) {
                title = itemView.findViewById(R.id.item_drawer_title)
            } else {
                title = null
            }
        }
    }

}
