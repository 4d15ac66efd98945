/*
 * Shows home slides as a list of photos. Each SlideItem wraps one HomeSlide. Binding loads the
 * photo's local file through Glide with shared options, or clears the image view when the slide
 * has no photo URL. A tap on an item goes to every registered SlideListener along with the slide
 * and its position. Non-empty holders get a fixed item height from resources.
 */
package app.cart.adapter

import android.view.View
import androidx.fragment.app.Fragment
import app.catalog.actions.ResourceHelper
import app.adapter.BaseItemAdapter
import recycler.expand.ExpandableViewHolder
import d.a.a.a.b.o2.listitem.ListItem
import d.a.a.a.b.o2.listitem.SortableItem
import app.listener.SlideListener
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.core.model.objects.server.HomeSlide
import app.documents.files.DocumentFiles
import java.lang.ref.WeakReference

/**
 * Adapter displaying [HomeSlide] items.
 */
class HomeSlidesAdapter(context: Fragment) :
        BaseItemAdapter<HomeSlidesAdapter.SlideItem>() {

    /**
     * The hosting fragment is held weakly so the adapter does not keep it alive.
     */
    init {
        fragmentRef = WeakReference(context)
    }

    /**
     * Because this is a hash set, a listener added twice is notified only once per click.
     */
    val listeners = hashSetOf<SlideListener>()

    override fun onOtherItemClick(item: SlideItem, position: Int): Boolean {
        item as SlideItem
        // Every listener receives the clicked slide and its adapter position.
        listeners.forEach { it.onSlideClicked(item.content(), position) }
        return false
    }

    inner class SlideItem : ListItem<HomeSlide, eu.davidea.viewholders.FlexibleViewHolder> {
        constructor(isHorizontalScroll: Boolean, type: Int) : super(isHorizontalScroll, type, false)
        constructor(slide: HomeSlide) : super(slide)

        override fun createViewHolderInternal(adapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>, itemView: View): eu.davidea.viewholders.FlexibleViewHolder =
                SlideViewHolder(itemView, adapter, false)

        /**
         * A null photo or a null URL leads to the clearing branch. Otherwise the image loads from
         * the document's local path, not from the URL, which is only checked for null.
         */
        override fun bindViewHolderInternal(adapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>, holder: eu.davidea.viewholders.FlexibleViewHolder, i: Int, payloads: List<*>) {
            holder as SlideViewHolder
            content().photo()
                    ?.takeIf { it.url() != null }
                    ?.let {
                        glide(holder.photo.context).load(DocumentFiles.localPath(it.asDocument()))
                                .apply(GLIDE_OPTIONS)
                                .into(holder.photo)
                    } ?: run {
                // Holders are recycled, so the image view is set to the background colour and
                // emptied. Without this it would keep showing an earlier slide's photo.
                holder.photo.run {
                    setBackgroundColor(ResourceHelper.getColorCompat(context, R.color.background))
                    setImageBitmap(/* to clear old image */ null)
                }
            }
        }

        /**
         * An empty holder uses the same class with isEmpty set, which skips the fixed height.
         */
        override fun createEmptyViewHolderInternal(adapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>, itemView: View): eu.davidea.viewholders.FlexibleViewHolder {
            return SlideViewHolder(itemView, adapter, true)
        }

        override fun getLayoutResInternal(): Int = R.layout.item_slide
    }

    /**
     * SlideItem is an inner class, so callers outside the adapter need this adapter instance to
     * create one.
     */
    fun createSlideItem(slide: HomeSlide) = SlideItem(slide)

    class SlideViewHolder(itemView: View, adapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>, isEmpty: Boolean) :
            ExpandableViewHolder(itemView, adapter) {

        val photo = itemView.findViewById<TalrerelImageView>(R.id.item_slide_photo)

        init {
            if (!isEmpty)
                itemView.layoutParams.height = itemView.resources
                        .getDimensionPixelOffset(R.dimen.homeslides_recyclers_item_height)
        }
    }

    /**
     * The Glide options are built once and shared by every load. Images are scaled by memoryScale,
     * decoded as RGB_565 (2 bytes per pixel instead of 4 for ARGB_8888), center-cropped, and
     * replaced by an error placeholder when loading fails.
     */
    companion object {
        val GLIDE_OPTIONS: com.bumptech.glide.request.RequestOptions = com.bumptech.glide.request.RequestOptions()
                .sizeMultiplier(ResourceHelper.memoryScale)
                .format(com.bumptech.glide.load.DecodeFormat.PREFER_RGB_565)
                .centerCrop()
                .error(R.drawable.placeholder_photo_error)
    }
}
