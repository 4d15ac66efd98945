package d.a.a.a.b.o2.listitem

import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import app.common.CommonUtils
import com.talrerel.osmose.android.jcbordelet.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractSectionableItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.flexibleadapter.items.IHeader
import eu.davidea.viewholders.FlexibleViewHolder

/**
 * Simple List item that can be Header / Footer or Display Content
 * @param <RAW> the contents type that is wrapped in this item
 * @param <VH> The view-holder that is used by this item
 */
abstract class ContentListItem<RAW: Comparable<RAW>, VH: FlexibleViewHolder, H: IHeader<*>>: AbstractSectionableItem<VH, H>, SortableItem<RAW, VH>
{
    private val type: SortableItem.ItemKind
    private val specialItemSize: Int
    var content: RAW?
    private val isHorizontalScroll: Boolean

    private constructor(
        type: SortableItem.ItemKind,
        content: RAW?,
        holder: H?,
        specialItemSize: Int,
        isHorizontalScroll: Boolean = false
    ) : super(holder) {
        this.type = type
        this.content = content
        this.specialItemSize = specialItemSize
        this.isHorizontalScroll = isHorizontalScroll
    }

    //HEADER OR FOOTER
    constructor(isFooter: Boolean, itemSizeInDip: Int, isHorizontalScroll: Boolean = false) : this(
        if (isFooter) SortableItem.ItemKind.FOOTER else SortableItem.ItemKind.HEADER,
        null,
        null,
        itemSizeInDip,
        isHorizontalScroll
    )
    //OTHER
    constructor(content: RAW, holder: H?) : this(SortableItem.ItemKind.OTHER, content, holder, 0)

    @Suppress("UNCHECKED_CAST")
    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<out RecyclerView.ViewHolder>>,
        holder: VH,
        position: Int,
        payloads: List<Any>
    ) {
        holder.let {
            when (this.type) {
                SortableItem.ItemKind.FOOTER, SortableItem.ItemKind.HEADER -> {
                    // Spacer sizing: specialItemSize goes on the scroll axis and MATCH_PARENT on
                    // the other. For example, 24 with horizontal scroll gives width 24 and height
                    // MATCH_PARENT.
                    val layoutParams = it.itemView.layoutParams
                    if (isHorizontalScroll) {
                        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                        layoutParams.width = this.specialItemSize
                    } else {
                        layoutParams.height = this.specialItemSize
                        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                    }
                    it.itemView.layoutParams = layoutParams
                }
                SortableItem.ItemKind.OTHER -> bindViewHolderInternal(adapter, it, position, payloads)
            }
        }
    }

    // Headers sort first, footers last, content items by their content
    override fun compareTo(other: SortableItem<RAW, VH>): Int {
        var result = 0
        // Ordering: a header sorts before anything else, a footer after anything else, and a
        // header against a footer follows the header first.
        val otherType = other.type()
        if (this.type == otherType) {
            if (this.type == SortableItem.ItemKind.OTHER) {
                // Reached only when both are OTHER items, whose content is set by the content
                // constructor; content is a public var though, so setting it to null later makes
                // this throw.
                result = this.content!!.compareTo(other.content())
            }
        }
        else if (this.type == SortableItem.ItemKind.HEADER) {
            result = -1
        }
        else if (this.type == SortableItem.ItemKind.FOOTER) {
            result = 1
        }
        else if (other.type() == SortableItem.ItemKind.HEADER) {
            result = 1
        }
        else if (other.type() == SortableItem.ItemKind.FOOTER) {
            result = -1
        }
        return result
    }

    /**
     * Throws if this is a header or footer, or if content was set to null.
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
            // Unlike hashCode, equality ignores specialItemSize and isHorizontalScroll, so two
            // headers of different sizes count as equal.
            if (other !is ContentListItem<*, *, *>) return false
            if (!CommonUtils.equalsNullSafe(type, other.type)) {
                false
            } else CommonUtils.equalsNullSafe(
                this.content,
                other.content
            )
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
        var res = 0
        res = CommonUtils.combineHash(res, this.type)
        // content is mutable; changing it while the item is in a hashed collection breaks lookup.
        res = CommonUtils.combineHash(res, this.content)
        return res
    }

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
