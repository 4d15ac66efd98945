/*
 * Builds the rows of a cart recap list for one furniture configuration. Each row's layout comes
 * from its CartRowType and, for cart items, from the item's ConfigurationViewType. The constructor
 * resolves three photo scale policies once from the furniture's catalog, and RecapItemSection
 * pairs them with a shared table of Glide options when it binds photos. For each row,
 * getLayoutResInternal picks the layout, createViewHolderInternal looks up that layout's views
 * into a RecapViewHolder, and bindViewHolderInternal fills only those views, so the three when
 * blocks must cover the same types. The furniture row also reads the sender form through
 * recapListener to work out a floor tile count.
 */
package app.cart.adapter

import android.text.Html
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.adapter.BaseItemAdapter
import d.a.a.a.b.o2.listitem.ListItem
import app.catalog.actions.ResourceHelper
import app.catalog.actions.VariantSpinnerSetup
import app.cart.email.CartEmailGenerator
import app.common.ScalePolicy
import app.configurator3.applyPhotoStyle
import app.configurator3.getFlavorString
import app.configurator3.getPhotoStyle
import app.configurator3.getRequestOptions
import app.configurator3.withColon
import app.controller2.AppController
import app.documents.files.DocumentFiles
import app.listener.SenderFormProvider
import d.a.a.a.navigation.CartRow
import recycler.expand.ExpandableViewHolder
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.enums.cart.SenderFormField
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewAccessoryHeader
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewFurniture
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewPart
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewShadeHeader
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewType
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.Category
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.utils.parts.FloorLayout
import java.lang.ref.WeakReference
import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode

/**
 * Adapter listing the recap items of a furniture configuration.
 */
class RecapSection(
    context: Fragment,
    private val recapListener: SenderFormProvider,
    furniture: Furniture,
    category: Category?
) : BaseItemAdapter<RecapSection.RecapItemSection>() {

    /**
     * Scale policy for the furniture photo, from getPhotoStyle with the category; it is used as a
     * key into glideOptions when a furniture row is bound.
     */
    private val furniturePhotoStyle: ScalePolicy
    /**
     * Scale policy for ACCESSORY part photos, read from the catalog at construction.
     */
    private val accessoryPhotoStyle: ScalePolicy
    /**
     * Scale policy for SHADE part photos, read from the catalog at construction.
     */
    private val shadePhotoStyle: ScalePolicy

    /**
     * Set to the adapter position each time a furniture row is bound; it stays null until the
     * first such bind.
     */
    var furniturePosition: Int? = null

    /** The listener the section's rows report to. */
    val listener: SenderFormProvider get() = recapListener

    /**
     * Keeps the fragment behind a WeakReference, so the adapter does not hold it alive. The photo
     * styles are read once here and are not refreshed if the catalog changes later.
     */
    init {
        fragmentRef = WeakReference(context)
        val rootCatalog = furniture.catalog()
        furniturePhotoStyle = getPhotoStyle(rootCatalog, category)
        accessoryPhotoStyle = furniture.catalog().accessoriesPhotoStyle()
        shadePhotoStyle = furniture.catalog().shadesPhotoStyle()
    }

    /**
     * The view holder class for this section.
     */
    class RecapViewHolder(itemView: View, adapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>) :
        ExpandableViewHolder(itemView, adapter) {
        /**
         * Each field is filled only for the row types whose layout has that view (see
         * createViewHolderInternal). A field left null for a type must not be dereferenced when
         * binding that type.
         */
        var title: TextView? = null
        var details: TextView? = null
        var extraInformation: TextView? = null
        var quantity: TextView? = null
        var description: TextView? = null
        var price: TextView? = null
        var photo: TalrerelImageView? = null
        var variantLayout: View? = null
        var variantSpinner: Spinner? = null
        var icon: View? = null
    }

    /**
     * Wraps one CartRow. It is an inner class so binding can reach the adapter's photo styles,
     * recapListener and furniturePosition.
     */
    inner class RecapItemSection(recapItem: CartRow) : ListItem<CartRow, eu.davidea.viewholders.FlexibleViewHolder>(recapItem) {
        /** The section this item belongs to. */
        val outer: RecapSection get() = this@RecapSection

        /**
         * SHADE and ACCESSORY rows share item_recap_part, and both header types share
         * item_recap_header. A CART_ITEM row must carry a non-null item, and any other item type
         * throws.
         */
        override fun getLayoutResInternal() =
            when (content().type) {
                CartRow.CartRowType.CART_ITEM -> {
                    when (content().item!!.type) {
                        ConfigurationViewType.FURNITURE -> R.layout.item_recap_furniture
                        ConfigurationViewType.SHADE, ConfigurationViewType.ACCESSORY -> R.layout.item_recap_part
                        ConfigurationViewType.SHADE_HEADER, ConfigurationViewType.ACCESSORY_HEADER -> R.layout.item_recap_header
                        else -> throw IllegalArgumentException("Unsupported recap adapter item : " + content().item!!.type)
                    }
                }
                // EMPTY rows carry no item, so the item is never read for them.
                CartRow.CartRowType.EMPTY -> R.layout.item_recap_empty
                else -> throw IllegalArgumentException("Unsupported recap adapter item : " + content().type)
            }

        /**
         * The cast assumes the holder came from createViewHolderInternal. Rows other than
         * CART_ITEM leave the holder untouched.
         */
        override fun bindViewHolderInternal(
            adapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>,
            holder: eu.davidea.viewholders.FlexibleViewHolder,
            position: Int,
            payloads: List<*>
        ) {
            val viewHolder = holder as RecapViewHolder
            when (content().type) {
                CartRow.CartRowType.CART_ITEM -> {
                    // The title view is looked up for every supported cart item type, so it serves
                    // as the context source for loading photos.
                    val context = viewHolder.title!!.context
                    val item = content().item!!
                    when (item.type) {
                        ConfigurationViewType.FURNITURE -> {
                            // Records the position of the last furniture row bound.
                            furniturePosition = position
                            val furniture = item as ConfigurationViewFurniture
                            viewHolder.title!!.text = furniture.name()
                            // Reused in turn for the reference, the description and the price.
                            var text: CharSequence?
                            val details = viewHolder.details
                            // Details and extra information are optional in the furniture layout;
                            // when a view is absent, its step is skipped instead of failing.
                            if (details != null) {
                                if (furniture.hasReference()) {
                                    text = furniture.reference(ConfigurationViewItem.Usage.RECAP)
                                    details.text = text
                                    details.visibility = View.VISIBLE
                                } else {
                                    details.visibility = View.GONE
                                }
                            }
                            val extraInformation = viewHolder.extraInformation
                            if (extraInformation != null) {
                                // Stays null when there is no form result, no ROOM_SURFACE value,
                                // or no floor accessory with a positive surface; the view is then
                                // hidden.
                                val information: String? = recapListener.formResult?.let { result ->
                                    val surface = result.numericValueOf(SenderFormField.ROOM_SURFACE)
                                    if (surface == null) {
                                        null
                                    } else {
                                        AppController.emailGenerator as CartEmailGenerator
                                        // Number of floor tiles needed to cover the room surface.
                                        val floor: Accessory? = furniture.configuration.accessoriesOnParent(
                                            -1L
                                        ).firstOrNull()

                                        // A null or non-positive tile surface leaves count null,
                                        // which also keeps the division below from dividing by
                                        // zero.
                                        val floorSurface: BigDecimal? = floor?.surface()

                                        // For example, a 20 room surface with 0.5 tiles gives a
                                        // quotient of 40, and 40 × EXTRA_TILES_FACTOR is then
                                        // rounded. HALF_EVEN sends 2.5 to 2 and 3.5 to 4.
                                        val count = if (floor != null && floorSurface != null && floorSurface > BigDecimal.ZERO) {
                                            // Tile count is the room surface divided by one tile's
                                            // surface, multiplied by
                                            // FloorLayout.EXTRA_TILES_FACTOR, raised to at least
                                            // one and rounded half-even to a whole number. The
                                            // divide keeps full precision, so rounding happens
                                            // only after the factor is applied.
                                            surface.divide(
                                                floorSurface,
                                                MathContext.DECIMAL128
                                            ).multiply(FloorLayout.EXTRA_TILES_FACTOR).max(BigDecimal.ONE).setScale(0, RoundingMode.HALF_EVEN)
                                                .toPlainString()
                                        } else {
                                            null
                                        }
                                        count?.let {
                                            // The surface is rounded to two decimals and trailing
                                            // zeros are stripped: 20.456 prints as "20.46", and
                                            // 20.00 prints as "20", because toPlainString avoids
                                            // the "2E+1" form that stripTrailingZeros produces.
                                            String.format(
                                                Model.instance().text(Strings.ROOM_SURFACE_INFORMATION),
                                                surface.setScale(2, RoundingMode.HALF_EVEN).stripTrailingZeros().toPlainString(),
                                                count
                                            )
                                        }
                                    }
                                }
                                // The text is set even when null, so a recycled view does not keep
                                // an earlier row's value. The view is shown only for non-blank
                                // text.
                                extraInformation.text = information
                                extraInformation.visibility = if (!information.isNullOrBlank()) {
                                    View.VISIBLE
                                } else {
                                    View.GONE
                                }
                            }
                            // The description view is shown and filled only when the furniture has
                            // one, and hidden otherwise.
                            if (furniture.hasDescription()) {
                                val description = viewHolder.description!!
                                description.visibility = View.VISIBLE
                                text =
                                    furniture.description(ConfigurationViewItem.Usage.RECAP)
                                description.text = text
                            } else {
                                viewHolder.description!!.visibility = View.GONE
                            }
                            // The price is hidden when furniture.price() returns null.
                            text = furniture.price()
                            viewHolder.price!!.text = text
                            viewHolder.price!!.visibility =
                                if (text == null) View.GONE else View.VISIBLE
                            // The Glide options lookup relies on glideOptions holding an entry for
                            // every ScalePolicy, which the companion builds.
                            if (furniture.hasPhoto()) {
                                val request = getRequestManager(viewHolder.photo!!.context)
                                    .load(furniture.photo()!!)
                                    .apply(glideOptions[furniturePhotoStyle]!!)
                                viewHolder.photo!!.set(
                                    request.applyPhotoStyle(
                                        viewHolder.photo!!,
                                        furniturePhotoStyle
                                    )
                                )
                            } else {
                                // The placeholder replaces any photo left on a recycled view.
                                viewHolder.photo!!.setImageResource(R.drawable.placeholder_no_photo)
                            }
                            val variantLayout = viewHolder.variantLayout!!
                            val variantSpinner = viewHolder.variantSpinner!!
                            // Wraps this item as the callback handed to VariantSpinnerSetup.
                            val variantSetup = ProjectRemoveCallback(this)
                            if (furniture.hasVariants()) {
                                variantLayout.visibility = View.VISIBLE
                                // The listener is cleared before the adapter and selection are
                                // replaced, so these changes cannot reach a listener left from an
                                // earlier bind.
                                variantSpinner.onItemSelectedListener = null
                                // availableVariants() returns a pair: second holds the variant
                                // list and first the selected variant; it is called once for each.
                                val variants = furniture.availableVariants().second
                                val selected = furniture.availableVariants().first
                                val variantAdapter = ArrayAdapter(
                                    variantSpinner.context,
                                    R.layout.util_spinner_tiny,
                                    variants
                                )
                                variantAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                                variantSpinner.adapter = variantAdapter
                                // With no selected variant, the first entry is selected. Passing
                                // false skips the selection animation.
                                variantSpinner.setSelection(
                                    if (selected == null) 0 else variants.indexOf(selected),
                                    false
                                )
                                // Posting defers VariantSpinnerSetup until after the current bind
                                // returns and the spinner holds its new adapter and selection.
                                variantSpinner.post(VariantSpinnerSetup(variantSpinner, variants, furniture, variantSetup))
                            } else {
                                variantLayout.visibility = View.GONE
                            }
                            // The icon appears only for furniture with a datasheet, and its click
                            // listener gets this item and the furniture.
                            if (furniture.hasDatasheet()) {
                                val icon = viewHolder.icon!!
                                icon.setOnClickListener(ConfigurationOpenListener(this, furniture))
                                icon.visibility = View.VISIBLE
                            } else {
                                viewHolder.icon!!.visibility = View.GONE
                            }
                        }
                        // Header layouts only have title and price views, so only those two are
                        // bound. The price is hidden when the total is null.
                        ConfigurationViewType.SHADE_HEADER -> {
                            val header = item as ConfigurationViewShadeHeader
                            viewHolder.title!!.text = header.title(ConfigurationViewItem.Usage.RECAP)
                            val totalPrice = header.totalPrice(ConfigurationViewItem.Usage.RECAP)
                            viewHolder.price!!.text = totalPrice
                            viewHolder.price!!.visibility =
                                if (totalPrice != null) View.VISIBLE else View.GONE
                        }
                        ConfigurationViewType.SHADE, ConfigurationViewType.ACCESSORY -> {
                            val part = item as ConfigurationViewPart
                            viewHolder.title!!.text = part.name()
                            // Reference and unit details are joined with a <br/> only when both
                            // exist. For example, "A1" and "2 m" give "A1<br/>2 m", while one
                            // alone gives no break.
                            val stringBuilder = StringBuilder(50)
                            if (part.hasReference()) {
                                stringBuilder.append(part.reference(ConfigurationViewItem.Usage.RECAP))
                            }
                            if (part.hasUnitDetails()) {
                                if (stringBuilder.isNotEmpty()) {
                                    stringBuilder.append("<br/>")
                                }
                                stringBuilder.append(part.unitDetails(ConfigurationViewItem.Usage.RECAP))
                            }
                            // fromHtml also runs on an empty builder; visibility follows whether
                            // the builder has content.
                            viewHolder.details!!.text = Html.fromHtml(stringBuilder.toString())
                            if (stringBuilder.isNotEmpty()) {
                                viewHolder.details!!.visibility = View.VISIBLE
                            } else {
                                viewHolder.details!!.visibility = View.GONE
                            }
                            // Quantity is always set, since every part layout has the quantity
                            // view.
                            viewHolder.quantity!!.text = part.quantity(ConfigurationViewItem.Usage.RECAP)
                            if (part.hasDescription()) {
                                viewHolder.description!!.text = part.description(ConfigurationViewItem.Usage.RECAP)
                                viewHolder.description!!.visibility = View.VISIBLE
                            } else {
                                viewHolder.description!!.visibility = View.GONE
                                // Clearing the text keeps a hidden recycled view from holding
                                // stale content.
                                viewHolder.description!!.text = null
                            }
                            if (part.displayPartPrice()) {
                                viewHolder.price!!.visibility = View.VISIBLE
                                viewHolder.price!!.text = part.price(ConfigurationViewItem.Usage.RECAP)
                            } else {
                                viewHolder.price!!.text = null
                                viewHolder.price!!.visibility = View.GONE
                            }
                            if (part.hasPhoto()) {
                                // Only SHADE and ACCESSORY reach this branch, but header types are
                                // also mapped to their family's style.
                                val photoStyle = when (part.type) {
                                    ConfigurationViewType.SHADE_HEADER, ConfigurationViewType.SHADE -> shadePhotoStyle
                                    ConfigurationViewType.ACCESSORY_HEADER, ConfigurationViewType.ACCESSORY -> accessoryPhotoStyle
                                    else -> throw IllegalArgumentException("Could not retrieve photo style for : ${part.type}")
                                }
                                // Part photos load from the local path of the photo's document,
                                // while the furniture photo is loaded from furniture.photo()
                                // directly.
                                val request = getRequestManager(context)
                                    .load(DocumentFiles.localPath(part.photo()!!.asDocument()))
                                    .apply(glideOptions[photoStyle]!!)
                                viewHolder.photo!!.set(request.applyPhotoStyle(viewHolder.photo!!, photoStyle))
                            } else {
                                viewHolder.photo!!.setImageResource(R.drawable.placeholder_no_photo)
                            }
                        }
                        // Binds the same title and price as the shade header, but totalPrice is
                        // called without a usage argument here.
                        ConfigurationViewType.ACCESSORY_HEADER -> {
                            val accessoryHeader = item as ConfigurationViewAccessoryHeader
                            viewHolder.title!!.text = accessoryHeader.title(ConfigurationViewItem.Usage.RECAP)
                            val totalPrice = accessoryHeader.totalPrice()
                            viewHolder.price!!.text = totalPrice
                            viewHolder.price!!.visibility =
                                if (totalPrice != null) View.VISIBLE else View.GONE
                        }
                        else -> { return }
                    }
                }
                else -> {}
            }
        }

        /**
         * Looks up only the views that the chosen layout holds. EMPTY rows get a bare holder,
         * other row types throw, and unknown item types get a holder with no views set.
         */
        override fun createViewHolderInternal(adapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>, itemView: View): eu.davidea.viewholders.FlexibleViewHolder {
            val viewHolder: RecapViewHolder
            when (content().type) {
                CartRow.CartRowType.CART_ITEM -> {
                    val viewType = content().item!!.type
                    viewHolder = RecapViewHolder(itemView, adapter)
                    when (viewType) {
                        ConfigurationViewType.FURNITURE -> {
                            viewHolder.title =
                                itemView.findViewById(R.id.item_recap_title)
                            viewHolder.details =
                                itemView.findViewById(R.id.item_recap_details)
                            viewHolder.extraInformation =
                                itemView.findViewById(R.id.item_recap_extra_information)
                            viewHolder.description =
                                itemView.findViewById(R.id.item_recap_description)
                            viewHolder.price = itemView.findViewById(R.id.item_recap_price)
                            viewHolder.photo = itemView.findViewById(R.id.item_recap_photo)
                            viewHolder.variantLayout = itemView.findViewById(
                                R.id.item_recap_furniture_variant_layout
                            )
                            viewHolder.variantSpinner = itemView.findViewById(
                                R.id.item_recap_furniture_variant_spinner
                            )
                            // The variant label is optional and is filled once when the holder is
                            // created, since its text does not depend on the row.
                            itemView.findViewById<TextView>(
                                R.id.item_recap_furniture_variant_label
                            )?.let {
                                it.text = itemView.context.getFlavorString(R.string.version).withColon()
                            }
                            viewHolder.icon = itemView.findViewById(R.id.item_recap_icon)
                        }
                        // Headers only bind title and price, so only those two views are looked
                        // up.
                        ConfigurationViewType.SHADE_HEADER, ConfigurationViewType.ACCESSORY_HEADER -> {
                            viewHolder.title =
                                itemView.findViewById(R.id.item_recap_title)
                            val price = itemView.findViewById<TextView>(R.id.item_recap_price)
                            viewHolder.price = price
                        }
                        ConfigurationViewType.SHADE, ConfigurationViewType.ACCESSORY -> {
                            viewHolder.title = itemView.findViewById(R.id.item_recap_title)
                            viewHolder.price = itemView.findViewById(R.id.item_recap_price)
                            viewHolder.details =
                                itemView.findViewById(R.id.item_recap_details)
                            viewHolder.description =
                                itemView.findViewById(R.id.item_recap_description)
                            viewHolder.photo = itemView.findViewById(R.id.item_recap_photo)
                            viewHolder.quantity =
                                itemView.findViewById(R.id.item_recap_quantity)
                        }
                        else -> {}
                    }
                }
                // EMPTY rows are never filled in binding, so no views are looked up.
                CartRow.CartRowType.EMPTY -> viewHolder = RecapViewHolder(itemView, adapter)
                else -> { throw IllegalStateException("RecapAdapter : unknow item type.") }
            }
            return viewHolder
        }

        /**
         * Returns a holder with no views looked up, the same as for EMPTY rows.
         */
        override fun createEmptyViewHolderInternal(
            adapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>,
            itemView: View
        ): eu.davidea.viewholders.FlexibleViewHolder = RecapViewHolder(itemView, adapter)
    }

    /**
     * Shared by every RecapSection instance.
     */
    companion object {
        /**
         * Holds one entry for each ScalePolicy value, so the non-null lookups during binding
         * always find options. RGB_565 decoding uses half the memory per pixel of ARGB_8888.
         * sizeMultiplier scales the loaded size by ResourceHelper.memoryScale. The placeholder
         * shows while loading, and the error drawable shows when a load fails.
         */
        private val glideOptions: MutableMap<ScalePolicy, RequestOptions> =
            mutableMapOf<ScalePolicy, RequestOptions>().apply {
                for (policy in ScalePolicy.values()) {
                    this[policy] =
                        getRequestOptions(policy)
                            .format(DecodeFormat.PREFER_RGB_565)
                            .sizeMultiplier(ResourceHelper.memoryScale)
                            .placeholder(R.drawable.placeholder_no_photo)
                            .error(R.drawable.placeholder_photo_error)
                }
            }
    }
}
