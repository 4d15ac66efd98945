/*
 * Lists CatalogAccess entries, each row showing the entry's name and, when it has one, a photo
 * loaded through Glide with fit-center scaling. The activity is held weakly, and a row click hands
 * that row's CatalogAccess to every registered callback. Glide request options are built once per
 * scale policy in the companion and shared by all rows.
 */
package app.cart.adapter

import android.app.Activity
import android.view.View
import app.adapter.BaseItemAdapter
import d.a.a.a.b.o2.listitem.ListItem
import d.a.a.a.b.o2.listitem.SortableItem
import app.catalog.access.CatalogAccess
import app.catalog.actions.ResourceHelper
import app.common.ScalePolicy
import app.configurator3.applyPhotoStyle
import app.configurator3.getRequestOptions
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.android.util.views.TalrerelTextView
import recycler.expand.ExpandableViewHolder
import java.lang.ref.WeakReference

class CatalogAccessAdapter(
    context: Activity
) : BaseItemAdapter<SortableItem<*, *>>() {
    init {
        // Stored only through a WeakReference, so the adapter does not keep the activity alive.
        activityRef = WeakReference(context)
    }

    /**
     * mutableSetOf keeps insertion order, so callbacks run in the order they were added; the same
     * function instance is kept once.
     */
    val listeners: MutableSet<(CatalogAccess) -> Unit> = mutableSetOf()

    override fun onOtherItemClick(
        item: SortableItem<*, *>,
        position: Int
    ): Boolean {
        // Only CatalogAccessItem rows are expected; any other item type makes this cast throw
        // ClassCastException.
        item as CatalogAccessItem
        listeners.forEach { it(item.content()) }
        return false
    }

    inner class CatalogAccessItem(catalogAccess: CatalogAccess) : ListItem<CatalogAccess, eu.davidea.viewholders.FlexibleViewHolder>(catalogAccess) {

        override fun getLayoutResInternal(): Int {
            return R.layout.item_catalog_access
        }

        override fun createEmptyViewHolderInternal(
            adapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>,
            view: View
        ): eu.davidea.viewholders.FlexibleViewHolder {
            return CatalogAccessViewHolder(view, adapter)
        }

        override fun createViewHolderInternal(adapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>, view: View): eu.davidea.viewholders.FlexibleViewHolder {
            return CatalogAccessViewHolder(view, adapter)
        }

        override fun bindViewHolderInternal(
            adapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>,
            holder: eu.davidea.viewholders.FlexibleViewHolder,
            position: Int,
            payload: List<*>
        ) {
            holder as CatalogAccessViewHolder
            val context = holder.itemView.context
            val catalogAccess = content()
            holder.nameView.text = catalogAccess.name
            // Visibility is set in both branches because holders are recycled: a row without a
            // photo must hide a view that a previous row showed.
            catalogAccess.photo?.let {
                val photoStyle = ScalePolicy.FIT_CENTER
                val glide = getRequestManager(context)
                    .load(it)
                    .apply(glideOptions[photoStyle]!!)
                holder.photoView.set(applyPhotoStyle(glide, holder.photoView, photoStyle))
                holder.photoView.visibility = View.VISIBLE
            } ?: run {
                holder.photoView.visibility = View.GONE
            }
        }
    }

    class CatalogAccessViewHolder(itemView: View, adapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>) : ExpandableViewHolder(itemView, adapter) {
        /**
         * Looked up once when the holder is built; the layout must contain both ids, or the
         * non-null field assignment fails.
         */
        val nameView: TalrerelTextView = itemView.findViewById(R.id.catalog_access_name)
        val photoView: TalrerelImageView = itemView.findViewById(R.id.catalog_access_photo)
    }

    companion object {
        private val glideOptions = hashMapOf<ScalePolicy, com.bumptech.glide.request.RequestOptions>().also {
            for (policy in ScalePolicy.values()) {
                it[policy] = getRequestOptions(policy)
                    .sizeMultiplier(ResourceHelper.memoryScale)
                    .placeholder(R.drawable.placeholder_no_photo)
                    .error(R.drawable.placeholder_photo_error)
            }
        }
    }
}
