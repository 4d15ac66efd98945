/*
 * Shared base for chooser adapters whose content is Comparable. It supplies an abstract
 * CategoryItem tied to the category layout, view holders that find their title and photo views and
 * size themselves by checkability, and Glide options per scale policy. Subclasses do the binding.
 * isCircular and photoStyle are stored here for their use, and the fragment is kept only as a weak
 * reference.
 */
package app.ui.dorraren

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.adapter.BaseItemAdapter
import d.a.a.a.b.o2.listitem.ListItem
import d.a.a.a.b.o2.listitem.SortableItem
import app.common.ScalePolicy
import app.configurator3.getRequestOptions as glideOptions
import com.bumptech.glide.request.RequestOptions
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.util.views.TalrerelImageView
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder
import recycler.expand.ExpandableViewHolder
import java.lang.ref.WeakReference

abstract class DorraRenBaseAdapter<T : Comparable<T>>(
    context: Fragment,
    val isCircular: Boolean
) : BaseItemAdapter<SortableItem<T, *>>() {

    /**
     * Subclasses supply binding and holder creation; the second constructor passes flags to
     * ListItem without any content.
     */
    abstract inner class CategoryItem<VIEWHOLDER : ItemViewHolder> : ListItem<T, VIEWHOLDER> {
        constructor(chooserSection: T) : super(chooserSection)
        constructor(
            checkable: Boolean,
            highlightColor: Int,
            displayImage: Boolean
        ) : super(checkable, highlightColor, displayImage)

        override fun getLayoutResInternal(): Int = R.layout.item_part_chooser_category
    }

    abstract class DorraRenViewHolder(
        itemView: View,
        baseAdapter: FlexibleAdapter<*>
    ) : ExpandableViewHolder(itemView, baseAdapter, false) {
        val view: View = itemView
    }

    abstract class ItemViewHolder(itemView: View, adapter: FlexibleAdapter<*>, checkable: Boolean) : DorraRenViewHolder(itemView, adapter) {
        val title: TextView = itemView.findViewById(R.id.item_part_chooser_title)
        val photo: TalrerelImageView = itemView.findViewById(R.id.item_chooser_photo)

        init {
            val width = itemView.resources.getDimensionPixelOffset(R.dimen.part_chooser_item_size)
            // Checkable rows are vertical strips (parent height, fixed width) and others are
            // horizontal bars (parent width, fixed height); with a 120px dimension, a checkable
            // row is 120px wide.
            if (checkable) {
                itemView.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                itemView.layoutParams.width = width
            } else {
                itemView.layoutParams.height = width
                itemView.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            }
        }
    }

    class EmptyViewHolder(itemView: View, baseAdapter: FlexibleAdapter<*>) : DorraRenViewHolder(itemView, baseAdapter)

    companion object {
        val none: DorraRenBaseAdapter<*>? = null

        /**
         * Holds one entry per ScalePolicy, each at 0.75 size with the placeholder and error
         * drawables, so a lookup by photoStyle always finds a key.
         */
        val glideOptionsByStyle = HashMap<ScalePolicy, RequestOptions>().apply {
            ScalePolicy.values().forEach { scale ->
                this[scale] = glideOptions(scale)
                    .sizeMultiplier(0.75f)
                    .placeholder(R.drawable.placeholder_no_photo)
                    .error(R.drawable.placeholder_photo_error)
            }
        }
    }

    /**
     * Defaults to FIT_CENTER and is mutable, so subclasses may pick another key into
     * glideOptionsByStyle.
     */
    var photoStyle = ScalePolicy.FIT_CENTER

    init {
        fragmentRef = WeakReference(context)
    }
}
