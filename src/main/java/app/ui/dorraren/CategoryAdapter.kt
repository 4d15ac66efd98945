/*
 * A FlexibleAdapter of Category2 items that binds each category's title and photo, and loads a
 * placeholder drawable when the photo URL is null. Alongside the base class's listeners it keeps
 * its own set of ItemChangeListeners. addListener and removeListener update that set before
 * passing the listener on. onOtherItemClick reports the clicked item's content and position to
 * every listener in the set.
 */
package app.ui.dorraren

import android.view.View
import androidx.fragment.app.Fragment
import app.dorraren.DorraRen.Category2
import app.listener.ItemChangeListener
import com.talrerel.osmose.android.jcbordelet.R
import d.a.a.a.b.o2.listitem.SortableItem
import eu.davidea.flexibleadapter.FlexibleAdapter

/**
 * The categories of a chooser section, each shown with its title and photo
 * (the chooser's category pages).
 */
class CategoryAdapter(context: Fragment, isCircular: Boolean) : DorraRenBaseAdapter<Category2>(context, isCircular) {

    inner class CategoryItem : DorraRenBaseAdapter<Category2>.CategoryItem<CategoryViewHolder> {

        constructor(category: Category2) : super(category)

        /** A spacer of [itemSizeInDip] at the end (or start) of the list. */
        constructor(isFooter: Boolean, itemSizeInDip: Int, isHorizontalScroll: Boolean) :
            super(isFooter, itemSizeInDip, isHorizontalScroll)

        /**
         * Content rows and spacer rows share one holder type, so both create methods build the
         * same CategoryViewHolder.
         */
        override fun createViewHolderInternal(adapter: FlexibleAdapter<*>, view: View): CategoryViewHolder =
            CategoryViewHolder(view, adapter)

        override fun createEmptyViewHolderInternal(adapter: FlexibleAdapter<*>, view: View): CategoryViewHolder =
            CategoryViewHolder(view, adapter)

        override fun bindViewHolderInternal(adapter: FlexibleAdapter<*>, holder: CategoryViewHolder, position: Int, payloads: List<*>) {
            val category = content()
            holder.title.text = category.title
            val photoUrl = category.photoUrl
            // A category without a photo shows the no-photo placeholder.
            glide(holder.photo.context)
                .load(photoUrl ?: R.drawable.placeholder_no_photo)
                .apply(glideOptionsByStyle[photoStyle]!!)
                .let(holder.photo::set)
        }
    }

    /** The chooser screens told of a clicked category (its sub-categories or shades open). */
    private val changeListeners = mutableSetOf<ItemChangeListener>()

    /**
     * Only ItemChangeListeners enter the local set, but every listener is still passed to the base
     * adapter.
     */
    override fun addListener(listener: Any): FlexibleAdapter<SortableItem<Category2, *>> {
        if (listener is ItemChangeListener) changeListeners += listener
        return super.addListener(listener)
    }

    override fun removeListener(listener: Any): FlexibleAdapter<SortableItem<Category2, *>> {
        if (listener is ItemChangeListener) changeListeners -= listener
        return super.removeListener(listener)
    }

    override fun onOtherItemClick(item: SortableItem<Category2, *>, position: Int): Boolean {
        changeListeners.forEach { it.onItemChanged(item.content(), position) }
        // Returns false after the listeners are notified, whatever they do.
        return false
    }

    class CategoryViewHolder(itemView: View, adapter: FlexibleAdapter<*>) : ItemViewHolder(itemView, adapter, false)
}
