package app.ui.dorraren

import android.view.View
import androidx.fragment.app.Fragment
import app.dorraren.DorraRen.Category2
import com.talrerel.osmose.android.jcbordelet.R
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

    class CategoryViewHolder(itemView: View, adapter: FlexibleAdapter<*>) : ItemViewHolder(itemView, adapter, false)
}
