/*
 * Shows photos from local document files in a list, each keyed by a numeric id through PhotoKey.
 * The adapter's public settings (button config, photo size, orientation, scale policy, bitmap
 * format, touch feedback) and its elevation are read by the inner PhotoItem when it creates or
 * binds a holder, so a change reaches only holders created or bound afterwards. A click sends the
 * clicked photo's local path and its position to every TextListener. Glide options are prepared
 * once per scale policy in the companion.
 */
package app.cart.adapter

import android.graphics.Bitmap
import android.util.Pair
import android.view.View
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import app.adapter.BaseItemAdapter
import d.a.a.a.b.o2.listitem.ListItem
import d.a.a.a.b.o2.listitem.SortableItem
import app.catalog.actions.ResourceHelper
import app.catalog.actions.ViewUtils
import app.common.ScalePolicy
import app.configurator3.getRequestOptions
import app.documents.files.DocumentFiles
import app.listener.TextListener
import app.showcase.ButtonStyleable
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.core.model.objects.server.Photo
import recycler.expand.ExpandableViewHolder
import java.lang.ref.WeakReference

class PhotoAdapter(
    context: Fragment,
    private val elevation: Float
) : BaseItemAdapter<SortableItem<*, *>>() {
    var config: ViewUtils.ButtonConfig? = null
    val listeners: MutableSet<TextListener> = hashSetOf()

    /**
     * Zero or less leaves the item's layout size untouched; a positive value fixes the width when
     * horizontal is true, otherwise the height.
     */
    var photoSize: Int = 0
    var photoStyle: ScalePolicy = ScalePolicy.FIT_CENTER
    var showTouchFeedback: Boolean = true
    var horizontal: Boolean = false
    /**
     * RGB_565 makes Glide prefer the 16-bit RGB_565 decode format; any other config prefers
     * ARGB_8888.
     */
    var bitmapConfig: Bitmap.Config = Bitmap.Config.RGB_565

    init {
        fragmentRef = WeakReference(context)
    }

    override fun onOtherItemClick(
        item: SortableItem<*, *>,
        position: Int
    ): Boolean {
        item as PhotoItem
        listeners.forEach {
            // second is the photo's local file path, so listeners receive the path rather than the
            // id.
            it.onTextSubmitted(item.content().second, position)
        }
        return false
    }

    fun createPhotoItem(
        id: Int,
        photo: Photo
    ): PhotoItem {
        // Throws NullPointerException when localPath returns null for the photo's document.
        val path = DocumentFiles.localPath(photo.asDocument())!!
        val item = PhotoKey(id, path)
        return PhotoItem(item)
    }

    inner class PhotoItem(
        content: PhotoKey
    ) : ListItem<PhotoKey, eu.davidea.viewholders.FlexibleViewHolder>(content) {
        override fun getLayoutResInternal(): Int {
            // Threshold 0.5: elevation 0.4 picks the flat layout, 2.0 picks the elevated one,
            // whose root createViewHolderInternal casts to CardView.
            return if (elevation > 0.5f) {
                R.layout.item_simple_photo_elevation
            } else {
                R.layout.item_simple_photo_noelevation
            }
        }

        override fun createEmptyViewHolderInternal(
            adapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>,
            view: View
        ): eu.davidea.viewholders.FlexibleViewHolder {
            return PhotoViewHolder(view, adapter)
        }

        override fun createViewHolderInternal(
            adapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>,
            view: View
        ): eu.davidea.viewholders.FlexibleViewHolder {
            val holder = PhotoViewHolder(view, adapter)
            // Uses the same 0.5 threshold as the layout choice, so this cast only runs when the
            // elevated layout, rooted in a CardView, was inflated.
            if (elevation > 0.5f) {
                val cardView = view as CardView
                cardView.cardElevation = elevation
            }

            // Apply button style if needed
            config?.let { config: ViewUtils.ButtonConfig ->
                val padding = config.strokeWidth * 4
                view.setPadding(padding, padding, padding, padding)
                if (view is ButtonStyleable) {
                    ViewUtils.applyButtonStyle(
                        attrs = null,
                        view = view,
                        config = config
                    )
                }
            }
            return holder
        }

        override fun bindViewHolderInternal(
            adapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>,
            holder: eu.davidea.viewholders.FlexibleViewHolder,
            position: Int,
            payload: List<*>
        ) {
            holder as PhotoViewHolder
            val photoPath = content().second

            // Visibility is set in both branches because a recycled holder keeps whatever the
            // previous bind left.
            if (showTouchFeedback) {
                holder.touchFeedback.value.visibility = View.VISIBLE
            } else {
                holder.touchFeedback.value.visibility = View.GONE
            }

            // Apply photo size
            if (photoSize > 0) {
                val layoutParams = holder.itemView.layoutParams
                if (horizontal) {
                    layoutParams.width = photoSize
                } else {
                    layoutParams.height = photoSize
                }
                // Reassigning layoutParams makes the view pick up the changed size.
                holder.itemView.layoutParams = layoutParams
            }

            // Load photo
            val glide = getRequestManager(holder.photoView.value.context)
            holder.photoView.value.set(
                glide.load(photoPath)
                    .apply(
                        glideOptions[photoStyle]!!.format(
                            if (bitmapConfig == Bitmap.Config.RGB_565) {
                                com.bumptech.glide.load.DecodeFormat.PREFER_RGB_565
                            } else {
                                com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888
                            }
                        )
                    )
            )
        }
    }

    inner class PhotoViewHolder(
        view: View,
        adapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>
    ) : ExpandableViewHolder(view, adapter) {
        /**
         * Both lookups are lazy: findViewById runs on first access to value and the result is kept
         * for the holder's life.
         */
        val photoView = lazy<TalrerelImageView> {
            view.findViewById(R.id.item_simple_photo_photo)
        }
        val touchFeedback = lazy {
            view.findViewById<View>(R.id.item_selection)
        }
    }

    // Ordering, equality and hash use only the index, not the path.
    class PhotoKey(id: Int, path: String) : Pair<Int, String>(id, path), Comparable<Any> {
        /**
         * other must be a PhotoKey or the cast throws ClassCastException; ids 3 and 7 compare as
         * -1, and equal ids compare as 0 whatever their paths.
         */
        override fun compareTo(other: Any): Int {
            val key = other as PhotoKey
            return if (first < key.first) {
                -1
            } else if (first == key.first) {
                0
            } else {
                1
            }
        }

        override fun equals(other: Any?): Boolean {
            // Requires the exact PhotoKey class, so a subclass instance is never equal to a
            // PhotoKey.
            if (other == null || other.javaClass != PhotoKey::class.java) return false
            val key = other as PhotoKey
            return first == key.first
        }

        override fun hashCode(): Int {
            return first
        }
    }

    companion object {
        private val glideOptions = hashMapOf<ScalePolicy, com.bumptech.glide.request.RequestOptions>().also {
            for (policy in ScalePolicy.values()) {
                it[policy] = getRequestOptions(policy)
                    .placeholder(R.drawable.placeholder_no_photo)
                    .sizeMultiplier(ResourceHelper.memoryScale)
            }
        }
    }

}
