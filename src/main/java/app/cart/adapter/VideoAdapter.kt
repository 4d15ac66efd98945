/*
 * Lists Video entries, each row showing the video's name and a thumbnail loaded through Glide from
 * photoPathOrUrl, or a placeholder image on the app background colour when there is none. The
 * fragment is held weakly, and a row click passes that row's Video to the single optional
 * listener. Glide options are built once per scale policy, and rows always use fit-center.
 */
package app.cart.adapter

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.adapter.BaseItemAdapter
import d.a.a.a.b.o2.listitem.ListItem
import d.a.a.a.b.o2.listitem.SortableItem
import app.catalog.actions.ResourceHelper
import app.catalog.actions.ViewUtils
import app.common.ScalePolicy
import app.configurator3.applyPhotoStyle
import app.configurator3.getRequestOptions
import app.listener.VideoListener
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.core.model.objects.server.Video
import recycler.expand.ExpandableViewHolder
import java.lang.ref.WeakReference

class VideoAdapter(
    context: Fragment
) : BaseItemAdapter<SortableItem<*, *>>() {
    init {
        fragmentRef = WeakReference(context)
    }

    /**
     * Only one listener is kept; with null, clicks are ignored.
     */
    var listener: VideoListener? = null
    val photoStyle: ScalePolicy = ScalePolicy.FIT_CENTER

    override fun onOtherItemClick(
        item: SortableItem<*, *>,
        position: Int
    ): Boolean {
        // Only VideoItem rows are expected; any other item makes this cast throw.
        item as VideoItem
        listener?.onVideoClicked(item.content())
        return false
    }

    inner class VideoItem(video: Video) : ListItem<Video, eu.davidea.viewholders.FlexibleViewHolder>(video) {

        override fun getLayoutResInternal(): Int {
            return R.layout.item_video
        }

        override fun createEmptyViewHolderInternal(
            adapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>,
            view: View
        ): eu.davidea.viewholders.FlexibleViewHolder {
            return VideoViewHolder(view, adapter)
        }

        override fun createViewHolderInternal(adapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>, view: View): eu.davidea.viewholders.FlexibleViewHolder {
            return VideoViewHolder(view, adapter)
        }

        override fun bindViewHolderInternal(
            adapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>,
            holder: eu.davidea.viewholders.FlexibleViewHolder,
            position: Int,
            payload: List<*>
        ) {
            holder as VideoViewHolder
            val context = holder.itemView.context
            val video = content()
            holder.nameView.text = video.name
            val url = video.photoPathOrUrl()
            // Both branches reset the photo view's background because holders are recycled: a
            // thumbnail row clears the colour a placeholder row may have set.
            if (url != null) {
                ViewUtils.setBackgroundPreservingPadding(holder.photoView, null)
                val glide = getRequestManager(context)
                    .load(url)
                    .apply(glideOptions[photoStyle]!!)
                holder.photoView.set(applyPhotoStyle(glide, holder.photoView, photoStyle))
            } else {
                // Without a URL the placeholder is shown directly, without starting a Glide
                // request.
                holder.photoView.setBackgroundColor(ResourceHelper.getColorCompat(context, R.color.background))
                holder.photoView.setImageResource(R.drawable.placeholder_no_photo)
            }
        }
    }

    class VideoViewHolder(itemView: View, adapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>) : ExpandableViewHolder(itemView, adapter) {
        /**
         * The item_video layout must contain both ids; a missing one fails the non-null field when
         * the holder is built.
         */
        val nameView: TextView = itemView.findViewById(R.id.item_video_name)
        val photoView: TalrerelImageView = itemView.findViewById(R.id.item_video_photo)
    }

    companion object {
        private val glideOptions = hashMapOf<ScalePolicy, com.bumptech.glide.request.RequestOptions>().also {
            for (policy in ScalePolicy.values()) {
                // sizeMultiplier makes Glide decode at memoryScale times the target size; failed
                // loads show the placeholder_photo_error drawable.
                it[policy] = getRequestOptions(policy)
                    .sizeMultiplier(ResourceHelper.memoryScale)
                    .placeholder(R.drawable.placeholder_no_photo)
                    .error(R.drawable.placeholder_photo_error)
            }
        }
    }
}
