/*
 * Shows cart rows as fixed-width banner cards. Each CartRow is wrapped in a RecapBannerItem that
 * picks the layout, creates the holder, and binds name, title and photo according to the ordinal
 * of the configuration item's type. Glide options live in the companion object. The accessory
 * options are fixed, but every section's constructor rebuilds the shade options from a boolean
 * resource, so all sections share the options of the most recently built one. Tapping a bound card
 * passes its configuration item to ConfigurationItemClickListener.
 */
package app.cart.adapter

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.adapter.BaseItemAdapter
import d.a.a.a.b.o2.listitem.ListItem
import app.catalog.actions.ResourceHelper
import app.common.ScalePolicy
import app.configurator3.getRequestOptions
import app.documents.files.DocumentFiles
import d.a.a.a.navigation.CartRow
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewAccessoryChooser
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewCategoryChooser
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewPart
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewProductChooser
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewType
import recycler.expand.ExpandableViewHolder
import java.lang.ref.WeakReference

/**
 * Adapter of the recap banner items.
 */
class RecapBannerSection(
    context: Fragment,
    private val itemWidth: Int
) : BaseItemAdapter<RecapBannerSection.RecapBannerItem>() {
    /**
     * Section item. Encapsulates a [CartRow] rendered in the recap
     * banner section.
     */
    class RecapBannerItem(
        private val section: RecapBannerSection,
        recapItem: CartRow
    ) : ListItem<CartRow, eu.davidea.viewholders.FlexibleViewHolder>(recapItem) {
        /**
         * Only CART_ITEM rows whose item type ordinal is 1, 2, 4, 5 or 7 get a layout; every other
         * row or ordinal throws IllegalArgumentException, naming the offending type.
         */
        override fun getLayoutResInternal(): Int {
            return when (content!!.type) {
                // Supported ordinals of ConfigurationViewType
                CartRow.CartRowType.CART_ITEM -> when (content!!.item!!.type.ordinal) {
                    // All accepted ordinals share one layout; the binding below distinguishes
                    // them. Reordering ConfigurationViewType would silently change which types are
                    // accepted.
                    1, 2, 4, 5, 7 -> R.layout.item_recap_banner_part

                    else -> throw IllegalArgumentException("Unsupported recap adapter item : " + content!!.item!!.type)
                }

                else -> throw IllegalArgumentException("Unsupported recap adapter item : " + content!!.type)
            }
        }

        /**
         * Item views get a BannerViewHolder, which looks up the photo, name and title views; empty
         * views get an EmptyBannerViewHolder, which holds only the root view.
         */
        override fun createViewHolderInternal(adapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>, itemView: View): eu.davidea.viewholders.FlexibleViewHolder {
            return BannerViewHolder(itemView, adapter)
        }

        override fun createEmptyViewHolderInternal(
            adapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>, itemView: View
        ): eu.davidea.viewholders.FlexibleViewHolder {
            return EmptyBannerViewHolder(itemView, adapter)
        }

        override fun bindViewHolderInternal(
            adapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>,
            holder: eu.davidea.viewholders.FlexibleViewHolder,
            position: Int,
            payloads: List<*>
        ) {
            // Every holder this item creates derives from BaseBannerViewHolder, so this cast
            // holds; the later BannerViewHolder cast holds only for item (non-empty) views.
            val viewHolder = holder as BaseBannerViewHolder
            when (content!!.type) {
                CartRow.CartRowType.CART_ITEM -> {
                    // The width is set again on every bind, so recycled holders always take the
                    // section's itemWidth.
                    viewHolder.rootView.layoutParams.width = section.itemWidth
                    val partViewHolder = viewHolder as BannerViewHolder
                    val context = partViewHolder.nameView.context
                    val item = content!!.item!!
                    // Branches follow the ordinals of ConfigurationViewType
                    when (item.type.ordinal) {
                        // Ordinals 4 and 7 both bind as a ConfigurationViewPart. Among these, only
                        // a part whose type is SHADE gets the shade options, possibly
                        // circle-cropped; all others use the accessory options.
                        4, 7 -> {
                            val part = item as ConfigurationViewPart
                            partViewHolder.nameView.text = part.name()
                            partViewHolder.titleView.text = part.title()
                            partViewHolder.titleView.visibility = View.VISIBLE
                            // hasPhoto guards the non-null assertion on photo(); without a photo
                            // the generic placeholder is shown.
                            if (part.hasPhoto()) {
                                val requestBuilder: com.bumptech.glide.RequestBuilder<Drawable> = section
                                    .getRequestManager(context)
                                    .load(DocumentFiles.localPath(part.photo()!!.asDocument()))
                                val optionsToUse: com.bumptech.glide.request.RequestOptions =
                                    if (part.type === ConfigurationViewType.SHADE) GLIDE_SHADE_OPTION else GLIDE_ACCESSORY_OPTION
                                partViewHolder.photoView.set(requestBuilder.apply(optionsToUse))
                            } else {
                                partViewHolder.photoView.setImageResource(R.drawable.placeholder_no_photo)
                            }
                        }

                        // Category choosers always use the accessory options, never the shade
                        // options.
                        5 -> {
                            val categoryChooser = item as ConfigurationViewCategoryChooser
                            partViewHolder.nameView.text = categoryChooser.name()
                            partViewHolder.titleView.text = categoryChooser.title()
                            partViewHolder.titleView.visibility = View.VISIBLE
                            if (categoryChooser.hasPhoto()) {
                                val requestBuilder: com.bumptech.glide.RequestBuilder<Drawable> = section
                                    .getRequestManager(context)
                                    .load(DocumentFiles.localPath(categoryChooser.photo()!!.asDocument()))
                                partViewHolder.photoView.set(requestBuilder.apply(GLIDE_ACCESSORY_OPTION))
                            } else {
                                partViewHolder.photoView.setImageResource(R.drawable.placeholder_no_photo)
                            }
                        }

                        2 -> {
                            val productChooser = item as ConfigurationViewProductChooser
                            // Product and accessory choosers take their name with the RECAP usage,
                            // unlike parts and category choosers.
                            partViewHolder.nameView.text =
                                productChooser.name(ConfigurationViewItem.Usage.RECAP)
                            partViewHolder.titleView.text = productChooser.title()
                            partViewHolder.titleView.visibility = View.VISIBLE
                            if (productChooser.hasPhoto()) {
                                val requestBuilder: com.bumptech.glide.RequestBuilder<Drawable> = section
                                    .getRequestManager(context)
                                    .load(productChooser.photo()!!)
                                partViewHolder.photoView.set(requestBuilder.apply(GLIDE_ACCESSORY_OPTION))
                            } else {
                                partViewHolder.photoView.setImageResource(R.drawable.placeholder_no_photo)
                            }
                        }

                        1 -> {
                            val accessoryChooser = item as ConfigurationViewAccessoryChooser
                            partViewHolder.nameView.text =
                                accessoryChooser.name(ConfigurationViewItem.Usage.RECAP)
                            partViewHolder.titleView.text = accessoryChooser.title()
                            partViewHolder.titleView.visibility = View.VISIBLE
                            if (accessoryChooser.hasPhoto()) {
                                val requestBuilder: com.bumptech.glide.RequestBuilder<Drawable> = section
                                    .getRequestManager(context)
                                    .load(DocumentFiles.localPath(accessoryChooser.photo()!!.asDocument()))
                                partViewHolder.photoView.set(requestBuilder.apply(GLIDE_ACCESSORY_OPTION))
                            } else {
                                // Accessory choosers without a photo show the default chooser icon
                                // instead of the no-photo placeholder.
                                partViewHolder.photoView.setImageResource(R.drawable.icon_accessory_chooser_default)
                            }
                        }

                        else -> throw IllegalArgumentException("Unsupported type " + item.type)
                    }
                    // Set on every bind, so a recycled holder's click always applies the item it
                    // currently shows.
                    partViewHolder.rootView.setOnClickListener(ConfigurationItemClickListener((item)))
                }

                else -> {}
            }
        }
    }

    /**
     * Base holder for both banner variants; it keeps the item view as rootView so binding can
     * resize it and attach the click listener.
     */
    open class BaseBannerViewHolder(itemView: View, adapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>) :
        ExpandableViewHolder(itemView, adapter) {
        val rootView: View

        init {
            this.rootView = itemView
        }
    }

    class EmptyBannerViewHolder(itemView: View, adapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>) :
        BaseBannerViewHolder(itemView, adapter)

    class BannerViewHolder(itemView: View, adapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>) :
        BaseBannerViewHolder(itemView, adapter) {
        val photoView: TalrerelImageView = itemView.findViewById(R.id.item_recap_banner_photo)
        val nameView: TextView = itemView.findViewById(R.id.item_recap_banner_name)
        val titleView: TextView = itemView.findViewById(R.id.item_recap_banner_title)
    }

    companion object {
        /**
         * Assigned only in the section's init block, so reading it before any RecapBannerSection
         * exists throws UninitializedPropertyAccessException.
         */
        lateinit var GLIDE_SHADE_OPTION: com.bumptech.glide.request.RequestOptions
        /**
         * Fit-center and RGB_565 decoding, scaled by ResourceHelper.memoryScale, with a
         * placeholder while loading and an error image on failure.
         */
        val GLIDE_ACCESSORY_OPTION: com.bumptech.glide.request.RequestOptions = getRequestOptions(ScalePolicy.FIT_CENTER)
            .format(com.bumptech.glide.load.DecodeFormat.PREFER_RGB_565).sizeMultiplier(ResourceHelper.memoryScale)
            .placeholder(R.drawable.placeholder_no_photo).error(R.drawable.placeholder_photo_error)
    }

    init {
        // The fragment is held through a WeakReference, so the section does not keep it alive.
        fragmentRef = WeakReference(context)
        // Rebuilt on every construction from the same base as the accessory options, so a circle
        // crop applied by an earlier section does not pile up.
        GLIDE_SHADE_OPTION = getRequestOptions(ScalePolicy.FIT_CENTER)
            .format(com.bumptech.glide.load.DecodeFormat.PREFER_RGB_565).sizeMultiplier(ResourceHelper.memoryScale)
            .placeholder(R.drawable.placeholder_no_photo).error(R.drawable.placeholder_photo_error)
        // When the resource flag is true, shade photos are circle-cropped; because the field is
        // shared, the flag of the last constructed section applies to all.
        if (context.getResources().getBoolean(R.bool.display_circular_shade_photos)) {
            GLIDE_SHADE_OPTION = GLIDE_SHADE_OPTION.circleCrop()
        }
    }
}
