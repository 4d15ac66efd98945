/*
 * Builds the scrolling list of furniture description sections. Each DescriptionItem wraps a
 * DescriptionTabItem, and the tab's type picks both the layout to inflate and the view holder
 * class that looks up that layout's views. Binding fills in no data here: it passes the holder and
 * its tab item to the DescriptionListener given to the constructor, which fills the views. Holders
 * find their child views once, when they are created, and set their fixed titles and fonts at that
 * point.
 */
package app.cart.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.adapter.BaseItemAdapter
import recycler.expand.ExpandableViewHolder
import d.a.a.a.b.o2.listitem.ListItem
import app.configurator3.getFlavorString
import com.talrerel.osmose.android.TalrerelApplication
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.util.views.TalrerelButton
import com.talrerel.osmose.android.util.views.TalrerelTextView
import com.talrerel.osmose.core.model.enums.furniture.FurnitureDescTabs
import app.common.CommonUtils.equalsNullSafe as EqualsNullSafe
import app.common.CommonUtils.combineHash
import java.io.Serializable
import java.lang.ref.WeakReference

class FurnitureDescAdapter(context: Fragment, val provider: DescriptionListener) :
        BaseItemAdapter<FurnitureDescAdapter.DescriptionItem>() {

    /**
     * The hosting fragment is stored as a weak reference, so the adapter does not keep the
     * fragment alive.
     */
    init {
        fragmentRef = WeakReference(context)
    }

    /**
     * Listener interface to handle [DescriptionItem] events.
     */
    interface DescriptionListener {
        /**
         * The [DescriptionItem] backed by [item] has been bound
         * to its [holder].
         */
        fun onDescriptionBound(holder: eu.davidea.viewholders.FlexibleViewHolder, item: DescriptionTabItem)
    }

    /**
     * One of the lines of description.
     */
    class DescriptionTabItem(
            val type: FurnitureDescTabs,
            val position: Int) : Comparable<DescriptionTabItem>, Serializable {

        /**
         * Ordering uses position only and ignores type. Two tabs at position 2 with different
         * types compare as 0 but are not equal.
         */
        override fun compareTo(other: DescriptionTabItem): Int =
                position.compareTo(other.position)

        /**
         * Two tabs are equal only when both their type and their position match.
         */
        override fun equals(other: Any?): Boolean {
            if (other !is DescriptionTabItem)
                return false

            if (!EqualsNullSafe(type, other.type))
                return false
            if (!EqualsNullSafe(position, other.position))
                return false

            return true
        }

        /**
         * The hash folds type into a seed of 0 and then folds in position, which are the same two
         * fields that equals checks.
         */
        override fun hashCode() = combineHash(combineHash(0, type), position)
    }

    /**
     * An adapter item based on [ListItem] holding a [DescriptionTabItem] representing
     * one of the lines of descriptions to display.
     */
    inner class DescriptionItem : ListItem<DescriptionTabItem, eu.davidea.viewholders.FlexibleViewHolder> {

        constructor(isHorizontalScroll: Boolean, type: Int) : super(isHorizontalScroll, type, false)

        /**
         * Wraps one tab item so that its type can later drive the choice of layout and holder.
         */
        constructor(descView: DescriptionTabItem) : super(descView)

        /**
         * This when must cover every FurnitureDescTabs value. Any new constant needs a branch here
         * and another in getLayoutResInternal, and each holder must match the layout chosen for
         * the same type.
         */
        override fun createViewHolderInternal(adapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>, itemView: View): eu.davidea.viewholders.FlexibleViewHolder =
                when (content().type) {
                    FurnitureDescTabs.DIVIDER -> DividerViewHolder(itemView, adapter)
                    FurnitureDescTabs.DETAILS -> DetailsViewHolder(itemView, adapter)
                    FurnitureDescTabs.DETAILS_MORE -> MoreInfoViewHolder(itemView, adapter)
                    FurnitureDescTabs.FULL_DESC -> FullDescViewHolder(itemView, adapter)
                    FurnitureDescTabs.ALBUM -> AlbumViewHolder(itemView, adapter)
                }

        /**
         * The holder arrives already typed by createViewHolderInternal, so the listener can tell
         * sections apart by holder class or by the item's type.
         */
        override fun bindViewHolderInternal(adapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>, holder: eu.davidea.viewholders.FlexibleViewHolder, i: Int, payloads: List<*>) {
            provider.onDescriptionBound(holder, content())
        }

        /**
         * Empty holders are bare FlexibleViewHolders that look up no views.
         */
        override fun createEmptyViewHolderInternal(adapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>, itemView: View): eu.davidea.viewholders.FlexibleViewHolder {
            return object : eu.davidea.viewholders.FlexibleViewHolder(itemView, adapter, false) {}
        }

        /**
         * Each layout must contain the view ids that the matching holder looks up during its
         * construction.
         */
        override fun getLayoutResInternal() =
                when (content().type) {
                    FurnitureDescTabs.DIVIDER -> R.layout.fragment_description_divider
                    FurnitureDescTabs.DETAILS -> R.layout.fragment_description_details
                    FurnitureDescTabs.DETAILS_MORE -> R.layout.fragment_description_details_moreinfo
                    FurnitureDescTabs.FULL_DESC -> R.layout.fragment_description_details_full_desc
                    FurnitureDescTabs.ALBUM -> R.layout.fragment_description_album
                }
    }

    /**
     * The view holder for a divider.
     */
    class DividerViewHolder(itemView: View, adapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>) :
        ExpandableViewHolder(itemView, adapter)

    /**
     * The view holder for the item details.
     */
    class DetailsViewHolder(itemView: View, adapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>) :
            ExpandableViewHolder(itemView, adapter) {
        /**
         * Uses the bold title font when the application's newUiEnabled flag is on and the plain
         * title font otherwise. The font is applied once, when the holder is built.
         */
        val name: TalrerelTextView =
                itemView.findViewById<TalrerelTextView>(R.id.fragment_description_details_name)
                        .also {
                            it.setFont(itemView.resources.getString(if (TalrerelApplication.newUiEnabled) R.string.font_title_bold else R.string.font_title))
                        }
        /**
         * The property is typed as View, but the underlying view is a text view whose label comes
         * from getFlavorString.
         */
        val priceLabel: View =
                itemView.findViewById<TalrerelTextView>(R.id.fragment_description_details_indicative_price)
                        .also {
                            it.text = it.context.getFlavorString(R.string.indicated_price)
                        }
        val price: TextView = itemView.findViewById(R.id.fragment_description_details_price)
        val ecotax: TextView = itemView.findViewById(R.id.fragment_description_details_ecotax)
        /**
         * The JvmName renames the generated getter so that it does not clash on the JVM with the
         * explicit getRequestInfoButton below. Because of lazy, the lookup waits until first
         * access, and the !! throws if the layout has no such id.
         */
        @get:JvmName("requestInfoButtonLazy")
        private val requestInfoButton: TalrerelButton by lazy {
            itemView.findViewById<TalrerelButton>(R.id.fragment_description_details_request_info)!!
        }
        val buttonsContainer1: LinearLayout =
                itemView.findViewById(R.id.fragment_description_details_buttons_container_1)
        val buttonsContainer2: LinearLayout =
                itemView.findViewById(R.id.fragment_description_details_buttons_container_2)

        /**
         * Public accessor for the private lazy button.
         */
        fun getRequestInfoButton() = requestInfoButton
    }

    /**
     * The view holder for the "more info" section.
     */
    class MoreInfoViewHolder(itemView: View, adapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>) :
            ExpandableViewHolder(itemView, adapter) {

        val moreInfoContainer: ViewGroup =
                itemView.findViewById(R.id.fragment_description_details_moreinfo_container)
        val moreInfoContainer2: ViewGroup =
                itemView.findViewById(R.id.fragment_description_details_moreinfo_container2)
        /**
         * The two containers and the divider are only looked up here; the listener decides what
         * they show.
         */
        val middleDivider: View = itemView.findViewById(R.id.middle)

        /**
         * The title gets its flavor text and its font here, with the same font rule as the details
         * name.
         */
        init {
            itemView.findViewById<TalrerelTextView>(R.id.fragment_description_details_moreinfo_title)
                    .also {
                        it.text = itemView.context.getFlavorString(R.string.information)
                        it.setFont(itemView.resources.getString(if (TalrerelApplication.newUiEnabled) R.string.font_title_bold else R.string.font_title))
                    }
        }
    }

    /**
     * The view holder for the full description.
     */
    class FullDescViewHolder(itemView: View, adapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>) :
            ExpandableViewHolder(itemView, adapter) {
        val collectionName: TextView = itemView.findViewById(R.id.fragment_description_details_collection_name)
        val collectionDescription: TextView =
                itemView.findViewById(R.id.fragment_description_details_collection_description)
        val description: TextView =
                itemView.findViewById(R.id.fragment_description_details_description)

        /**
         * Sets the description title once per holder, using the same font rule as the other
         * section titles.
         */
        init {
            itemView.findViewById<TalrerelTextView>(R.id.fragment_description_details_fulldesc_title)
                    .also {
                        it.text = itemView.context.getFlavorString(R.string.description)
                        it.setFont(itemView.resources.getString(if (TalrerelApplication.newUiEnabled) R.string.font_title_bold else R.string.font_title))
                    }
        }
    }

    /**
     * The view holder for the gallery.
     */
    class AlbumViewHolder(itemView: View, adapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>) :
            ExpandableViewHolder(itemView, adapter) {
        val recycler =
                itemView.findViewById<RecyclerView>(R.id.fragment_description_album_recycler)

        /**
         * The recycler's height is the image height plus padding on both sides. For example, an
         * image height of 200px and a padding of 8px give 216px.
         */
        init {
            val imageHeight = itemView.resources.getDimensionPixelOffset(R.dimen.furniture_description_image_height)
            val insidePadding = itemView.resources.getDimensionPixelOffset(R.dimen.furniture_description_inside_padding)
            recycler.layoutParams.height = imageHeight + 2 * insidePadding
        }
    }
}
