package d.a.a.a.b.o2.listitem

import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import app.common.CommonUtils
import com.talrerel.osmose.android.jcbordelet.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

/**
 * Simple List item that can be Header / Footer or Display Content
 * @param <RAW> the contents type that is wrapped in this item
 * @param <VH> The view-holder that is used by this item
 */
abstract class ListItem<RAW: Comparable<RAW>, VH: FlexibleViewHolder>: AbstractFlexibleItem<VH>, SortableItem<RAW, VH>
{
    private val type: SortableItem.ItemKind
    val content: RAW?
    private val itemSize: Int
    private val isHorizontalScroll: Boolean

    constructor(isFooter: Boolean, itemSizeInDip: Int, isHorizontalScroll: Boolean) {
        // Header and footer items carry no content; their only state is the spacer size and scroll
        // direction.
        this.type = if (isFooter) SortableItem.ItemKind.FOOTER else SortableItem.ItemKind.HEADER
        this.content = null
        this.itemSize = itemSizeInDip
        this.isHorizontalScroll = isHorizontalScroll
        isDraggable = false
        isSwipeable = false
    }

    constructor(content: RAW) {
        this.type = SortableItem.ItemKind.OTHER
        this.content = content
        // Content items never use itemSize, so it is fixed at 0 to keep equals and hashCode
        // stable.
        this.itemSize = 0
        this.isHorizontalScroll = false
        isDraggable = false
        isSwipeable = false
    }

    @Suppress("UNCHECKED_CAST")
    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<out RecyclerView.ViewHolder>>, holder: VH, position: Int, payloads: List<Any>) {
        holder.let {
            when (this.type) {
                SortableItem.ItemKind.FOOTER, SortableItem.ItemKind.HEADER -> {
                    // Headers and footers are bare spacers: along the scroll axis they take
                    // itemSize, across it they fill the parent. For example, size 16 in a vertical
                    // list gives height 16 and width MATCH_PARENT.
                    val layoutParams = it.itemView.layoutParams
                    if (isHorizontalScroll) {
                        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                        layoutParams.width = this.itemSize
                    } else {
                        layoutParams.height = this.itemSize
                        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                    }
                    // The params are reassigned so the view picks up the changed size and requests
                    // a layout.
                    it.itemView.layoutParams = layoutParams
                }
                SortableItem.ItemKind.OTHER -> {
                    bindViewHolderInternal(adapter, it, position, payloads)
                }
            }
        }
    }

    // Headers sort first, footers last, content items by their content
    override fun compareTo(other: SortableItem<RAW, VH>): Int {
        var result = 0
        val otherType = other.type()
        // Two headers, or two footers, compare as 0, so their relative order is left to the sort.
        if (this.type == otherType) {
            if (this.type == SortableItem.ItemKind.OTHER) {
                // Only OTHER items reach here with both types equal, and the constructor
                // guarantees their content is non-null, so the !! cannot fail for two content
                // items.
                result = this.content!!.compareTo(other.content())
            }
        } else if (this.type == SortableItem.ItemKind.HEADER) {
            result = -1
        } else if (this.type == SortableItem.ItemKind.FOOTER) {
            result = 1
        } else if (otherType == SortableItem.ItemKind.HEADER) {
            result = 1
        } else if (otherType == SortableItem.ItemKind.FOOTER) {
            result = -1
        }
        return result
    }

    /**
     * Throws for headers and footers, whose content is always null; callers must check type()
     * first.
     */
    override fun content(): RAW = this.content!!

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<out RecyclerView.ViewHolder>>): VH {
        return when (this.type) {
            SortableItem.ItemKind.FOOTER,
            SortableItem.ItemKind.HEADER -> this.createEmptyViewHolderInternal(adapter, view)
            SortableItem.ItemKind.OTHER -> this.createViewHolderInternal(adapter, view)
        }
    }

    override fun equals(other: Any?): Boolean {
        return try {
            if (other !is ListItem<*, *>) return false
            // Items are equal only when kind, content and size all match, so two headers of
            // different heights are distinct.
            if (!CommonUtils.equalsNullSafe(type, other.type)) {
                false
            } else if (!CommonUtils.equalsNullSafe(this.content, other.content)) {
                false
            } else CommonUtils.equalsNullSafe(this.itemSize, other.itemSize)
        } catch (e: ClassCastException) {
            false
        }
    }

    @LayoutRes
    override fun getLayoutRes(): Int {
        return when (this.type) {
            SortableItem.ItemKind.HEADER -> R.layout.utils_list_header
            SortableItem.ItemKind.FOOTER -> R.layout.utils_list_footer
            SortableItem.ItemKind.OTHER -> getLayoutResInternal()
        }
    }

    override fun hashCode(): Int {
        var hashCode = 0
        hashCode = CommonUtils.combineHash(hashCode, this.type)
        hashCode = CommonUtils.combineHash(hashCode, this.content)
        // itemSize is hashed because equals compares it; leaving it out would still be legal,
        // keeping it in keeps hashing aligned with equality.
        hashCode = CommonUtils.combineHash(hashCode, this.itemSize)
        return hashCode
    }

    @Suppress("UNCHECKED_CAST")
    override fun type(): SortableItem.ItemKind = this.type

    /**
     * Creates a view holder
     * @param view Contains the view of the initial holder
     * @return the ViewHolder that this item can generate
     */
    abstract fun createViewHolderInternal(adapter: FlexibleAdapter<*>, view: View): VH

    /**
     * Creates an empty view holder. Bind to static header or footer
     * @param view Contains the view of the initial holder
     * @return the ViewHolder that this item can generate
     */
    abstract fun createEmptyViewHolderInternal(adapter: FlexibleAdapter<*>, view: View): VH

    /**
     * Notifies the View holder that it should now display the content specified within this item
     * @param holder the holder that needs to be binded
     * @param position The position that is being binded
     */
    abstract fun bindViewHolderInternal(adapter: FlexibleAdapter<*>, holder: VH, position: Int, payloads: List<*>)

    /**
     * @return the layout resource identifier for the expected view to pass to createViewHolder
     */
    @LayoutRes
    abstract fun getLayoutResInternal(): Int
}
