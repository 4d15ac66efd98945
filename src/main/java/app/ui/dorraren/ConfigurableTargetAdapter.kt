/*
 * Lists ConfigurableTarget entries as fixed-width cards showing a name and, when the target has
 * one, a photo loaded through Glide. Each ConfigurableTargetItem builds a photo-loading lambda on
 * its first bind and caches it in a PhotoLoaderHolder, dropping it when the base adapter's
 * changedPositions set holds its position. A click goes to every registered
 * ConfigurableTargetListener. Glide request options for each scale policy are built once in the
 * companion object and shared by all items.
 */
package app.ui.dorraren

import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import app.adapter.BaseItemAdapter
import d.a.a.a.b.o2.listitem.ListItem
import d.a.a.a.b.o2.listitem.SortableItem
import app.common.ScalePolicy
import app.configurator3.applyPhotoStyle
import app.configurator3.getRequestOptions as glideOptions
import app.listener.ConfigurableTargetListener
import com.bumptech.glide.request.RequestOptions
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.android.util.views.TalrerelTextView
import com.talrerel.osmose.core.model.objects.runtime.configuration.ConfigurableTarget
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder
import recycler.expand.ExpandableViewHolder
import java.lang.ref.WeakReference

class ConfigurableTargetAdapter(context: Fragment) : BaseItemAdapter<SortableItem<ConfigurableTarget<*>, *>>() {

    /**
     * Being a set, a listener added twice is notified only once per click.
     */
    val listeners = mutableSetOf<ConfigurableTargetListener>()

    /**
     * Fixed at FIT_CENTER; it picks both the GLIDE_OPTIONS entry and the style passed to
     * applyPhotoStyle.
     */
    val photoStyle = ScalePolicy.FIT_CENTER

    init {
        fragmentRef = WeakReference(context)
    }

    inner class ConfigurableTargetItem(configurableTarget: ConfigurableTarget<*>) : ListItem<ConfigurableTarget<*>, ConfigurableBaseViewHolder>(configurableTarget) {

        /**
         * Null until the first bind, and again after the item's position is reported as changed.
         */
        var photoLoaderHolder: PhotoLoaderHolder? = null

        /**
         * Throws IllegalArgumentException for any holder that is not a ConfigurableViewHolder,
         * which includes the ConfigurableBaseViewHolder from createEmptyViewHolderInternal.
         */
        override fun bindViewHolderInternal(adapter: FlexibleAdapter<*>, holder: ConfigurableBaseViewHolder, position: Int, payloads: List<Any?>) {

            // remove returns true only if the position was present, so each reported change clears
            // the cache once and the code below rebuilds the loader.
            if (changedPositions.remove(position)) {
                photoLoaderHolder = null
            }

            (holder as? ConfigurableViewHolder)
                ?.let { viewHolder ->
                    with(content!!) {

                        // The loader takes the image view as its argument and calls photo() each
                        // time it runs; when photo() is null it loads the no-photo placeholder
                        // with DEFAULT_GLIDE_OPTION and skips applyPhotoStyle.
                        photoLoaderHolder = photoLoaderHolder
                            ?: PhotoLoaderHolder().also {
                                it.photoLoader = {
                                    photo()?.let { photo ->
                                        glide(it.context)
                                            .load(photo)
                                            .apply(
                                                GLIDE_OPTIONS[photoStyle]!!
                                            )
                                            .let { step ->
                                                applyPhotoStyle(
                                                    step, it, photoStyle
                                                )
                                            }
                                            .let(it::set)
                                    } ?: glide(it.context)
                                        .load(R.drawable.placeholder_no_photo)
                                        .apply(DEFAULT_GLIDE_OPTION)
                                        .let(it::set)
                                }
                            }

                        viewHolder.title.text = name()
                        // With no photo the image is hidden and the title centred; with one, the
                        // title is pinned to the bottom. Each branch both adds and removes a rule
                        // because the layout params belong to a recycled view.
                        when (photo()) {
                            null -> {
                                viewHolder.photo.visibility = View.GONE
                                (viewHolder.title.layoutParams as RelativeLayout.LayoutParams).apply {
                                    removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                                    addRule(RelativeLayout.CENTER_IN_PARENT)
                                }
                            }
                            else -> {
                                viewHolder.photo.visibility = View.VISIBLE
                                (viewHolder.title.layoutParams as RelativeLayout.LayoutParams).apply {
                                    addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                                    removeRule(RelativeLayout.CENTER_IN_PARENT)
                                }
                                // Both values are non-null here because the loader was assigned
                                // just above.
                                photoLoaderHolder!!.photoLoader!!(viewHolder.photo)
                            }
                        }
                    }
                }
            ?: throw IllegalArgumentException("Unsupported view holder")
        }

        override fun getLayoutResInternal(): Int = R.layout.item_part_chooser_configurable_target

        override fun createEmptyViewHolderInternal(adapter: FlexibleAdapter<*>, itemView: View): ConfigurableBaseViewHolder = ConfigurableBaseViewHolder(itemView, adapter)

        override fun createViewHolderInternal(adapter: FlexibleAdapter<*>, itemView: View): ConfigurableBaseViewHolder = ConfigurableViewHolder(itemView, adapter)
    }

    /**
     * Reports the clicked target and its position to every listener, then returns false.
     */
    override fun onOtherItemClick(item: SortableItem<ConfigurableTarget<*>, *>, position: Int): Boolean {

        listeners.forEach { listener: ConfigurableTargetListener -> listener.onTargetClicked(item.content(), position) }

        return false
    }

    open class ConfigurableBaseViewHolder(itemView: View, baseAdapter: FlexibleAdapter<*>) : ExpandableViewHolder(itemView, baseAdapter, false)

    class ConfigurableViewHolder(itemView: View, baseAdapter: FlexibleAdapter<*>) : ConfigurableBaseViewHolder(itemView, baseAdapter) {

        /**
         * Every card fills the parent's height and takes the part_chooser_item_size width; if that
         * dimension is 120px, each card is 120px wide. The item view must already have layout
         * params at this point.
         */
        init {
            val width = itemView.resources.getDimensionPixelOffset(R.dimen.part_chooser_item_size)
            itemView.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            itemView.layoutParams.width = width
        }

        /**
         * Looked up on first access; the !! throws if the layout lacks the view.
         */
        val title: TalrerelTextView by lazy { itemView.findViewById<TalrerelTextView>(R.id.item_title)!! }
        val photo: TalrerelImageView by lazy { itemView.findViewById<TalrerelImageView>(R.id.item_photo)!! }
    }

    companion object {
        /**
         * Has one entry for every ScalePolicy value, so the GLIDE_OPTIONS[photoStyle]!! lookup
         * finds a key for any style. Each entry loads at 0.75 size with placeholder and error
         * drawables.
         */
        val GLIDE_OPTIONS = HashMap<ScalePolicy, RequestOptions>().also { hashMap ->
            ScalePolicy.values().forEach { scale ->
                hashMap[scale] = glideOptions(scale)
                    .sizeMultiplier(0.75f)
                    .placeholder(R.drawable.placeholder_no_photo)
                    .error(R.drawable.placeholder_photo_error)
            }
        }

        /**
         * Has no size multiplier, placeholder or error drawable; it is used only to load the
         * placeholder drawable itself.
         */
        val DEFAULT_GLIDE_OPTION = glideOptions(ScalePolicy.FIT_CENTER)
    }

    class PhotoLoaderHolder {
        /**
         * Wraps the loader so an item can keep it across binds and reset it to null.
         */
        var photoLoader: ((TalrerelImageView) -> Unit)? = null
    }
}
