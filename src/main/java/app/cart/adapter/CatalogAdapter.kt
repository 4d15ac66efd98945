/*
 * Shows catalogs as photo cards in a list and forwards taps on them to every registered
 * CatalogClickListener. The adapter holds its fragment only weakly. Each CatalogItem2 supplies the
 * card layout and builds a CatalogViewHolder. Binding fills the name and loads the catalog photo
 * with request options shared across all cards and picked by the catalog's thumbnail style. Empty
 * items get a holder without views, so binding them touches no catalog data.
 */
package app.cart.adapter

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.configurator3.applyPhotoStyle
import app.configurator3.getRequestOptions
import app.common.ScalePolicy
import app.documents.files.DocumentFiles
import app.listener.CatalogClickListener
import app.catalog.actions.ResourceHelper
import app.adapter.BaseItemAdapter
import recycler.expand.ExpandableViewHolder
import d.a.a.a.b.o2.listitem.ListItem
import d.a.a.a.b.o2.listitem.SortableItem
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.core.model.objects.server.Catalog
import java.lang.ref.WeakReference

/**
 * Adapter to display a list of [Catalog] with their photo.
 */
internal class CatalogAdapter(context: Fragment) : BaseItemAdapter<SortableItem<*, *>>() {

  /**
   * Listeners to forward events to.
   */
  val listeners = HashSet<CatalogClickListener>()

  /**
   * fragmentRef holds the fragment through a WeakReference, so this adapter does not keep the
   * fragment from being collected.
   */
  init {
    fragmentRef = WeakReference(context)
  }

  /**
   * The cast assumes every item that reaches here is a CatalogItem2; any other item type throws
   * ClassCastException before any listener runs. Each listener gets the item's catalog and the
   * clicked position.
   */
  override fun onOtherItemClick(item: SortableItem<*, *>, position: Int): Boolean {
    val catalogItem = item as CatalogItem2
    listeners.forEach { listener ->
      listener.onCatalogClicked(catalogItem.content(), position)
    }
    return false
  }

  /**
   * Represents a catalog card to display.
   */
  inner class CatalogItem2 : ListItem<Catalog, eu.davidea.viewholders.FlexibleViewHolder> {

    /**
     * Builds a placeholder item that carries no catalog, only its index.
     */
    internal constructor(empty: Boolean, index: Int) : super(empty, index, false)

    internal constructor(catalog: Catalog) : super(catalog)

    override fun getLayoutResInternal(): Int {
      return R.layout.item_catalog
    }

    /**
     * Passing false makes the holder look up the name and image views.
     */
    override fun createViewHolderInternal(
      fastAdapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>,
      v: View
    ): eu.davidea.viewholders.FlexibleViewHolder {
      return CatalogViewHolder(v, fastAdapter, false)
    }

    /**
     * Passing true makes the holder skip the view lookups, so both of its views stay null.
     */
    override fun createEmptyViewHolderInternal(
      fastAdapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>,
      v: View
    ): eu.davidea.viewholders.FlexibleViewHolder {
      return CatalogViewHolder(v, fastAdapter, true)
    }

    override fun bindViewHolderInternal(
      fastAdapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>,
      holder: eu.davidea.viewholders.FlexibleViewHolder,
      position: Int,
      payloads: List<*>
    ) {
      val viewHolder = holder as CatalogViewHolder
      // For a safe-call assignment, Kotlin does not evaluate the right side when the receiver is
      // null. An empty holder therefore never calls content(), which has no catalog to return.
      viewHolder.nameView?.text = content().name

      // An empty item has no catalog and no image view, so there is no photo to look up.
      if (viewHolder.imageView == null) return
      // A catalog without a photo skips the request and shows the static no-photo drawable
      // instead.
      val photoOption = content().photo()
      if (photoOption != null) {
        val requestManager =
          getRequestManager(viewHolder.imageView?.context)
        // The photo is loaded from its local document file path. The `!!` lookup succeeds because
        // photoOptionsByStyle has an entry for every ScalePolicy value.
        val request = requestManager.load(DocumentFiles.localPath(photoOption.asDocument()))
            .apply(photoOptionsByStyle[content().catalogThumbnailPhotoStyle()]!!)
        viewHolder.imageView?.let { imageView ->
          imageView.set(
            request.applyPhotoStyle(
              imageView,
              content().catalogThumbnailPhotoStyle()
            )
          )
        }
      } else {
        viewHolder.imageView?.setImageResource(R.drawable.placeholder_no_photo)
      }
    }
  }

  /**
   * Holds data about a [CatalogItem2] to display.
   */
  class CatalogViewHolder internal constructor(
    v: View,
    adapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>,
    empty: Boolean
  ) : ExpandableViewHolder(v, adapter) {

    /**
     * Both views are null for empty holders, and binding uses this null image view to stop early.
     */
    val nameView: TextView? = if (!empty) {
      v.findViewById(R.id.item_catalog_name)
    } else {
      null
    }

    val imageView: TalrerelImageView? = if (!empty) {
      v.findViewById(R.id.item_catalog_background)
    } else {
      null
    }
  }

  companion object {
    /**
     * Filled once, when the companion is initialised, with one entry per ScalePolicy value. Every
     * style lookup in binding therefore finds an entry. RGB_565 decoding uses two bytes per pixel
     * instead of four, and sizeMultiplier scales images by ResourceHelper.memoryScale. The first
     * drawable shows while a photo loads and the second shows if the load fails.
     */
    val photoOptionsByStyle = HashMap<ScalePolicy, RequestOptions>()
        .apply {
          ScalePolicy.values()
              .forEach { policy ->
            this[policy] = policy.getRequestOptions()
                .sizeMultiplier(ResourceHelper.memoryScale)
                .format(DecodeFormat.PREFER_RGB_565)
                .placeholder(R.drawable.placeholder_no_photo)
                .error(R.drawable.placeholder_photo_error)
          }
        }
  }
}
