/*
 * Shows a cart as a RecyclerView list on top of BaseItemAdapter, where each CartItem wraps a
 * RowItem that is a project header, a configuration card or a separator. CartItem picks the layout
 * and the CartViewHolder field set from the row kind, and bindViewHolderInternal fills them.
 * Configuration cards also fill two sub-lists of shade and accessory detail rows taken from
 * DetailsViewPool, whose context is set in onAttachedToRecyclerView and cleared in
 * onDetachedFromRecyclerView, so new detail rows can only be inflated while attached. A row's
 * selected flag is also its expanded state: canExpand toggles it, binding expands or collapses
 * from it, and setItemsAsync carries it across refreshes.
 */
package app.cart.adapter

import android.content.Context
import android.text.InputFilter
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.data.cached.DataLayerManager
import app.data.cached.DataLayerManager.DataLayerType
import app.datalayer.cached.CategoryData
import app.targets.loader.DateFormats
import app.common.ScalePolicy
import app.cart.adapter.CartAdapter.DetailsViewPool.DetailsHolder
import app.cart.adapter.CartAdapter.DetailsViewPool.DetailsType
import app.catalog.actions.AnimationMode
import app.catalog.actions.ClearFocusOnDoneListener
import app.catalog.actions.FocusChangeDispatcher
import app.catalog.actions.FocusTextCallback
import app.catalog.actions.MaxValueInputFilter
import app.catalog.actions.RangeFocusListener
import app.catalog.actions.ResourceHelper
import app.catalog.actions.VariantSpinnerSetup
import app.catalog.actions.ViewUtils
import app.adapter.BaseItemAdapter
import app.adapter.ItemsUpdateRunnable
import recycler.expand.ExpandableViewHolder
import d.a.a.a.b.o2.listitem.ListItem
import d.a.a.a.b.o2.listitem.SortableItem.ItemKind
import app.showcase.ButtonStyleable
import app.listener.ItemPositionListener
import d.a.a.a.navigation.sender.row.ConfigRow
import d.a.a.a.navigation.sender.row.ProjectRow
import d.a.a.a.navigation.sender.row.RowItem
import d.a.a.a.navigation.sender.row.RowItem.RowType
import app.configurator3.getFlavorString
import app.configurator3.getPhotoStyle
import app.configurator3.getRequestOptions
import app.configurator3.withColon
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewAccessoryHeader
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewFurniture
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewPart
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewShadeHeader
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import java.lang.ref.WeakReference
import java.util.Locale

/**
 * The fragment is passed in only to be stored weakly in fragmentRef by the init block at the end
 * of the class.
 */
class CartAdapter(cartFragment: Fragment) :
    BaseItemAdapter<CartAdapter.CartItem>() {
    /**
     * Told through openConfigurationFromCart whenever a quantity edit is committed. Being a
     * HashSet, adding the same listener twice registers it once, and the notification order is not
     * defined.
     */
    val listeners = HashSet<ItemPositionListener>()
    /**
     * Shared by every configuration card, so detail views recycled by one card can be reused by
     * any other card of the same DetailsType.
     */
    val detailsPool: DetailsViewPool = DetailsViewPool()

    /**
     * Copies the selected (expanded) state from the current list to the new one before handing it
     * over, so an open configuration card stays open after a refresh. Matching is by equal
     * configuration, not by object identity.
     */
    override fun setItemsAsync(items: List<CartItem>) {
        val visibleItems = ArrayList<CartItem>()
        visibleItems.addAll(getVisibleItems(true))
        // Keeps only the old visible items whose kind is OTHER and whose row is selected. This
        // leaves exactly the rows whose open state must survive, and it makes the RowItem cast of
        // oldItem in the loop below hold for every remaining element.
        val it = visibleItems.iterator()
        while (it.hasNext()) {
            val item = it.next()
            val row = if (item.type() === ItemKind.OTHER) item.content() as RowItem else null
            if (row == null || !row.selected) {
                it.remove()
            }
        }
        // Only CONFIG rows on both sides are compared. Example: if the old list had an open card
        // for configuration C, the new CONFIG row whose recap.configuration equals C is marked
        // selected, and its card is bound expanded. A new row matching nothing keeps whatever
        // selected value it already had.
        for (newItem in items) {
            if (newItem.type() === ItemKind.OTHER) {
                for (oldItem in visibleItems) {
                    if ((newItem.content() as RowItem).kind === RowType.CONFIG && (oldItem.content() as RowItem).kind === RowType.CONFIG) {
                        val newRecap = (newItem.content() as ConfigRow).recap
                        val oldRecap = (oldItem.content() as ConfigRow).recap
                        if (newRecap.configuration == oldRecap.configuration) {
                            (newItem.content() as RowItem).selected = true
                        }
                    }
                }
            }
        }

        // The new list is handed to the handler as an ItemsUpdateRunnable instead of being applied
        // inside this method, after the selection flags above have been written into the new
        // items.
        handler.post(ItemsUpdateRunnable(this, items))
    }

    /**
     * Gives the detail pool the context it needs to inflate views and creates an empty free list
     * for each DetailsType before the base class attaches.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        detailsPool.context = recyclerView.context
        detailsPool.detailsMap[DetailsType.HEADER] = ArrayList()
        detailsPool.detailsMap[DetailsType.SHADE] = ArrayList()
        detailsPool.detailsMap[DetailsType.ACCESSORY] = ArrayList()
        super.onAttachedToRecyclerView(recyclerView)
    }

    /**
     * Undoes onAttachedToRecyclerView: drops the pooled holders and the context. obtainHolder on
     * an empty pool would then fail until the next attach sets the context again.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        detailsPool.context = null
        for (list in detailsPool.detailsMap.values) {
            list.clear()
        }
        // Clearing the map removes the type keys as well; recycleHolder recreates a missing list
        // on demand.
        detailsPool.detailsMap.clear()
    }

    /**
     * Which lateinit fields are set depends on the constructor and the row type. Reading a field
     * that the matching branch did not assign throws UninitializedPropertyAccessException, so
     * binding code touches only the fields of its own row kind.
     */
    inner class CartViewHolder : ExpandableViewHolder {
        /** The adapter this belongs to. */
        val adapter: CartAdapter get() = this@CartAdapter
        lateinit var projectName: TextView
        lateinit var photo: TalrerelImageView
        lateinit var date: TextView
        lateinit var price: TextView
        lateinit var productCount: TextView
        lateinit var removeButton: ImageView
        lateinit var visualizeButton: ImageView
        lateinit var background: View
        lateinit var bottomLine: View
        lateinit var bottomLineBig: View
        lateinit var configRightLine: View
        lateinit var configLeftLine: View
        lateinit var itemName: TextView
        lateinit var quantityField: EditText
        lateinit var quantityValidator: TalrerelImageView
        lateinit var description: TextView
        lateinit var reference: TextView
        lateinit var variantLayout: View
        lateinit var variantSpinner: Spinner
        lateinit var shadeLayout: ViewGroup
        lateinit var accessoryLayout: ViewGroup

        /**
         * Used for empty view holders; it looks up no views, so none of the lateinit fields are
         * set.
         */
        constructor(view: View, adapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>) : super(view, adapter)
        /**
         * The type must be the same kind that getLayoutResInternal used to choose the inflated
         * layout, otherwise the findViewById casts below fail or hit null.
         */
        constructor(view: View, type: RowType, adapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>) : super(
            view,
            adapter
        ) {
            when (type) {
                RowType.PROJECT -> {
                    this.projectName = view.findViewById<View>(R.id.item_cart_project_name) as TextView
                    this.photo = view.findViewById<View>(R.id.item_cart_photo) as TalrerelImageView
                    this.date = view.findViewById<View>(R.id.item_cart_date) as TextView
                    this.price = view.findViewById<View>(R.id.item_cart_project_total) as TextView
                    this.productCount =
                        view.findViewById<View>(R.id.item_cart_product_count) as TextView
                    this.removeButton =
                        view.findViewById<View>(R.id.item_cart_button_remove) as ImageView
                    this.visualizeButton =
                        view.findViewById<View>(R.id.item_cart_button_visualize) as ImageView
                    removeButton.setOnClickListener(
                        ActionClickListener(
                            ACTION_REMOVE_PROJECT,
                            this
                        )
                    )
                    visualizeButton.setOnClickListener(
                        ActionClickListener(
                            ACTION_VISUALIZE_PROJECT, this
                        )
                    )
                }
                RowType.CONFIG -> {
                    this.background = view.findViewById<View>(R.id.item_cart_background)
                    this.bottomLine = view.findViewById<View>(R.id.item_cart_bottom_line)
                    this.bottomLineBig = view.findViewById<View>(R.id.item_cart_bottom_line_big)
                    this.configLeftLine = view.findViewById<View>(R.id.item_cart_config_left_line)
                    this.configRightLine = view.findViewById<View>(R.id.item_cart_config_right_line)
                    this.photo = view.findViewById<View>(R.id.item_cart_photo) as TalrerelImageView
                    this.itemName = view.findViewById<View>(R.id.item_cart_name) as TextView
                    this.price = view.findViewById<View>(R.id.item_cart_price) as TextView
                    this.quantityField =
                        view.findViewById<View>(R.id.item_cart_quantity) as EditText
                    // The label is looked up as nullable, so a layout without this view is
                    // tolerated and the label text is simply not set.
                    val quantityLabel =
                        view.findViewById<View>(R.id.item_cart_quantity_label) as TextView?
                    if (quantityLabel != null) {
                        quantityLabel.text = view.resources.getString(R.string.quantity)
                            .withColon()
                    }
                    this.quantityValidator =
                        view.findViewById<View>(R.id.item_cart_quantity_validator) as TalrerelImageView
                    this.date = view.findViewById<View>(R.id.item_cart_date) as TextView
                    this.description =
                        view.findViewById<View>(R.id.item_cart_description) as TextView
                    this.removeButton =
                        view.findViewById<View>(R.id.item_cart_button_remove) as ImageView
                    this.visualizeButton =
                        view.findViewById<View>(R.id.item_cart_button_visualize) as ImageView
                    this.reference =
                        view.findViewById<View>(R.id.item_cart_details_main_reference) as TextView
                    this.variantLayout = view.findViewById<View>(R.id.item_cart_variant_layout)
                    this.variantSpinner =
                        view.findViewById<View>(R.id.item_cart_furniture_variant_spinner) as Spinner
                    val variantLabel =
                        view.findViewById<View>(R.id.item_cart_furniture_variant_label) as TextView?
                    if (variantLabel != null) {
                        variantLabel.text = view.resources.getString(R.string.version)
                            .withColon()
                    }
                    this.shadeLayout =
                        view.findViewById<View>(R.id.item_cart_details_shade_layout) as ViewGroup
                    this.accessoryLayout =
                        view.findViewById<View>(R.id.item_cart_details_accessory_layout) as ViewGroup
                    animTarget = view.findViewById<View>(R.id.item_cart_expand_layout)
                    // Committing a quantity writes it straight into the configuration recap and
                    // then notifies every registered listener with the row and its current adapter
                    // position. The focus callback also shows the validator icon only while the
                    // field has focus. The range listener gets 1 and 99, and the input filter caps
                    // typed values at 99.
                    quantityField.onFocusChangeListener =
                        FocusChangeDispatcher(RangeFocusListener(1, 99, null),
                            object : FocusTextCallback {
                                override fun onTextCommitted(text: CharSequence) {
                                    val pos = getFlexibleAdapterPosition()
                                    // The position is read again at commit time rather than
                                    // captured at bind time, because the holder may have been
                                    // rebound to another row since.
                                    val item = this@CartAdapter.getItem(pos) as CartItem?
                                    if (item != null) {
                                        val row = item.content() as ConfigRow
                                        // Quantities below 1 are raised to 1; for example a
                                        // committed "0" stores 1.
                                        row.recap.quantity = Math.max(1, text.toString().toInt())
                                        for (listener in listeners) {
                                            listener.openConfigurationFromCart(row, pos)
                                        }
                                    }
                                }

                                override fun onFocusChanged(hasFocus: Boolean) {
                                    quantityValidator.visibility =
                                        if (hasFocus) View.VISIBLE else View.INVISIBLE
                                }
                            })
                    quantityField.filters =
                        arrayOf<InputFilter>(MaxValueInputFilter(99, null))
                    // The shared done-action listener is installed after the focus handling, so
                    // pressing done on the keyboard drops focus and triggers the commit path
                    // above.
                    quantityField.setOnEditorActionListener(ClearFocusOnDoneListener.instance)
                    // Each button gets its own ActionClickListener holding one of the ACTION_
                    // codes from the companion object and this holder.
                    quantityValidator.setOnClickListener(
                        ActionClickListener(
                            ACTION_VALIDATE,
                            this
                        )
                    )
                    removeButton.setOnClickListener(
                        ActionClickListener(
                            ACTION_REMOVE_CONFIG,
                            this
                        )
                    )
                    visualizeButton.setOnClickListener(
                        ActionClickListener(
                            ACTION_VISUALIZE_CONFIG, this
                        )
                    )
                }
                // Separators have no views to look up or bind.
                RowType.PROJECT_TOP_SEPARATOR, RowType.PROJECT_BOTTOM_SEPARATOR -> {
                }
                else -> throw IllegalArgumentException("Unsupported cart item type")
            }
        }

        /**
         * Has a side effect: each call flips the row's selected flag and reports the new value.
         * The flag is what later binds expand or collapse on, so calling this only to query the
         * state would also toggle it.
         */
        override fun canExpand(position: Int): Boolean {
            val row = (this@CartAdapter.getItem(position) as CartItem).content() as RowItem
            row.selected = !row.selected
            return row.selected
        }
    }

    /**
     * Wraps one RowItem and builds and binds its view holder. photoBinder caches the photo-loading
     * action between binds of the same item.
     */
    inner class CartItem : ListItem<RowItem, eu.davidea.viewholders.FlexibleViewHolder> {
        /** The adapter this belongs to. */
        val adapter: CartAdapter get() = this@CartAdapter
        /**
         * Null until the first CONFIG bind, and never reset afterwards, so the photo style and
         * image path are worked out only once per item.
         */
        var photoBinder: ImageCallback?

        constructor(visible: Boolean, id: Int) : super(visible, id, false) {
            photoBinder = null
        }

        constructor(item: RowItem) : super(item) {
            photoBinder = null
        }

        /**
         * The kind-to-layout mapping here must stay in step with the type branches of the
         * CartViewHolder constructor and of bindViewHolderInternal. Any other kind throws.
         */
        override fun getLayoutResInternal(): Int {
                val row = content() as RowItem
                return when (row.kind) {
                    RowType.PROJECT -> R.layout.item_cart_project
                    RowType.CONFIG -> R.layout.item_cart
                    RowType.PROJECT_TOP_SEPARATOR, RowType.PROJECT_BOTTOM_SEPARATOR -> R.layout.item_cart_separator
                    else -> throw IllegalArgumentException("Unsupported cart item type")
                }
            }

        /**
         * Passes the row kind along, so the holder looks up the views of the layout just chosen.
         */
        override fun createViewHolderInternal(adapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>, view: View): eu.davidea.viewholders.FlexibleViewHolder {
            return CartViewHolder(
                view,
                (content() as RowItem).kind, adapter
            )
        }

        override fun createEmptyViewHolderInternal(adapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>, view: View): eu.davidea.viewholders.FlexibleViewHolder {
            return CartViewHolder(view, adapter)
        }

        /**
         * Fills the holder according to the row kind. Project rows show name, date, optional label
         * and a photo. Configuration cards set corners and separator lines, recycle and rebuild
         * their detail sub-lists, fill price, date and quantity, and set the expanded state.
         * Separators bind nothing.
         */
        override fun bindViewHolderInternal(adapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>, holder: eu.davidea.viewholders.FlexibleViewHolder, position: Int, payloads: List<*>) {
            val viewHolder = holder as CartViewHolder
            val context = viewHolder.itemView.context
            val item = content() as RowItem
            when (item.kind) {
                RowType.PROJECT -> {
                    val project = this.content() as ProjectRow
                    viewHolder.projectName.text = project.project.name()
                    viewHolder.date.text =
                        DateFormats.formatLongDate(project.project.lastUpdateDate)
                    // A label counts only when it is non-null and not blank; it then appears in
                    // the price view, otherwise the price view is hidden.
                    val hasLabel: Boolean =
                        project.label != null && !project.label!!.isBlank()
                    if (hasLabel) {
                        viewHolder.price.text = project.label
                        viewHolder.price.visibility = View.VISIBLE
                    } else {
                        viewHolder.price.visibility = View.GONE
                    }
                    // With a label the count text gets a " - " prefix and is aligned to the start
                    // so it reads after the label; without one it is centred alone.
                    val productCountText = StringBuilder(10)
                    if (hasLabel) {
                        productCountText.append(" - ")
                    }
                    productCountText.append(context.getString(R.string.products_n, project.position))
                    if (hasLabel) {
                        viewHolder.productCount.gravity = Gravity.START
                    } else {
                        viewHolder.productCount.gravity = Gravity.CENTER
                    }
                    viewHolder.productCount.text = productCountText
                    // Loads the project's main photo through the base class's request manager
                    // using the CENTER_CROP entry of photoOptions, which the companion init fills
                    // for every ScalePolicy value. Without a photo the placeholder drawable is
                    // shown.
                    val mainPhoto = project.project.mainPhoto()
                    if (mainPhoto != null) {
                        viewHolder.photo.set(
                            this@CartAdapter
                                .getRequestManager(context)
                                .load(mainPhoto)
                                .apply(photoOptions[ScalePolicy.CENTER_CROP]!!)
                        )
                    } else {
                        viewHolder.photo.setImageResource(R.drawable.placeholder_no_photo)
                    }
                }
                RowType.CONFIG -> {
                    val config = this.content() as ConfigRow
                    // Built once per item. When the recap has a main photo, the action captures
                    // the path and the photo style derived from the furniture's catalog and its
                    // category, looked up by furniture id in the categories data layer. Without a
                    // photo the action stays null and the placeholder is used later. This needs
                    // DataLayerManager.instance to be set.
                    if (this.photoBinder == null) {
                        if (item.kind == RowType.CONFIG) {
                            this.photoBinder = ImageCallback()
                            val furniture = config.recap.configuration.furniture()
                            val imagePath = config.recap.mainPhoto()
                            if (imagePath != null) {
                                val photoStyle = furniture.catalog().getPhotoStyle((DataLayerManager.instance!!.getDataLayer(DataLayerType.CATEGORIES) as CategoryData).getCategoryByKey(furniture.id()))
                                this.photoBinder!!.onPhotoLoaded = LoadPhotoAction(
                                    this,
                                    imagePath,
                                    photoStyle
                                )
                            } else {
                                this.photoBinder!!.onPhotoLoaded = null
                            }
                        }
                    }
                    // Read once here; the main-furniture branch below relies on it being non-null,
                    // which the block above guarantees for CONFIG rows.
                    val binder: ImageCallback? = this.photoBinder
                    run {
                        val radius = context.resources.getDimension(R.dimen.button_rounded_radius)
                        val bottomLineShown: Boolean
                        val bigLineShown: Boolean
                        val sidesShown: Boolean
                        val bgTintId: Int
                        // Corners and separator lines depend on where the configuration sits inside its project
                        when (config.recap.projectPosition().ordinal) {
                            // Ordinal 0 rounds all four corners, shows none of the lines and uses
                            // the plain item background. Ordinals 1 and 2 switch to the light
                            // project tint and show the side lines.
                            0 -> {
                                ViewUtils.setBackgroundCornerRadius(
                                    viewHolder
                                        .background, radius, true, true, true, true
                                )
                                bottomLineShown = false
                                bigLineShown = false
                                sidesShown = false
                                bgTintId = R.color.item_background
                            }
                            // Only the last two corner flags are rounded here, and the big bottom
                            // line is shown instead of the thin one.
                            1 -> {
                                ViewUtils.setBackgroundCornerRadius(
                                    viewHolder
                                        .background, radius, false, false, true, true
                                )
                                bottomLineShown = false
                                bigLineShown = true
                                sidesShown = true
                                bgTintId = R.color.cart_project_item_light
                            }
                            // No corner is rounded, and the thin bottom line is shown.
                            2 -> {
                                ViewUtils.setBackgroundCornerRadius(
                                    viewHolder
                                        .background, radius, false, false, false, false
                                )
                                bottomLineShown = true
                                bigLineShown = false
                                sidesShown = true
                                bgTintId = R.color.cart_project_item_light
                            }
                            else -> {
                                // Any other position leaves the corner radius as it was from a
                                // previous bind and shows no lines.
                                bottomLineShown = false
                                bigLineShown = false
                                sidesShown = false
                                bgTintId = R.color.item_background
                            }
                        }
                        (viewHolder.background as ButtonStyleable).setBackgroundTint(
                            AppCompatResources.getColorStateList(
                                context,
                                bgTintId
                            )
                        )
                        // The thin bottom line becomes INVISIBLE, keeping its space, while the big
                        // line and the side lines become GONE, freeing theirs.
                        viewHolder.bottomLine.visibility =
                            if (bottomLineShown) View.VISIBLE else View.INVISIBLE
                        viewHolder.bottomLineBig.visibility =
                            if (bigLineShown) View.VISIBLE else View.GONE
                        viewHolder.configLeftLine.visibility =
                            if (sidesShown) View.VISIBLE else View.GONE
                        viewHolder.configRightLine.visibility =
                            if (sidesShown) View.VISIBLE else View.GONE
                    }

                    var i: Int
                    var detail: View

                    // Children are walked from the last to the first and handed back to the pool
                    // before removeAllViews. Detaching them first is needed because a view that
                    // still has a parent cannot be added to another layout when it is reused.
                    i = viewHolder.accessoryLayout.childCount - 1
                    while (i >= 0) {
                        detail = viewHolder.accessoryLayout.getChildAt(i)
                        detailsPool.recycleHolder(detail)
                        i--
                    }
                    // Clearing the layout prevents details from an earlier bind of this holder
                    // from doubling up with the ones added below.
                    viewHolder.accessoryLayout.removeAllViews()

                    i = viewHolder.shadeLayout.childCount - 1
                    while (i >= 0) {
                        detail = viewHolder.shadeLayout.getChildAt(i)
                        detailsPool.recycleHolder(detail)
                        i--
                    }
                    viewHolder.shadeLayout.removeAllViews()

                    // A null total hides the price view. The text is assigned in both cases, so a
                    // null total also clears any stale text.
                    val total = config.recap.configuration.prices().totalAsString()
                    if (total == null) {
                        viewHolder.price.visibility = View.GONE
                    } else {
                        viewHolder.price.visibility = View.VISIBLE
                    }
                    viewHolder.price.text = total
                    viewHolder.date.text =
                        DateFormats.formatLongDate(config.recap.configuration.creationDate)
                    // The quantity is formatted with the default locale, so the digits follow the
                    // device's settings.
                    viewHolder.quantityField.setText(
                        String.format(
                            Locale.getDefault(),
                            "%d",
                            config.recap.quantity
                        )
                    )
                    // Mirrors the current focus at bind time, so a recycled holder does not keep a
                    // validator icon shown for another row.
                    viewHolder.quantityValidator.visibility =
                        if (viewHolder.quantityField.hasFocus()) View.VISIBLE else View.INVISIBLE

                    var detailsHolder: DetailsHolder
                    val recapItems = config.recap.items
                    // Item kinds by ordinal: 0 main furniture, 3 shade header, 4 shade, 6 accessory header, 7 accessory
                    for (configurationViewItem in recapItems) {
                        when (configurationViewItem.type.ordinal) {
                            0 -> {
                                val mainConfigFurniture = configurationViewItem as ConfigurationViewFurniture
                                // Runs the cached loading action on this holder's photo view; the
                                // same action serves every later bind of this item.
                                if (binder!!.onPhotoLoaded != null) {
                                    binder.onPhotoLoaded!!
                                        .invoke(viewHolder.photo)
                                } else {
                                    viewHolder.photo.setImageResource(R.drawable.placeholder_no_photo)
                                }
                                viewHolder.itemName.text = mainConfigFurniture.name()
                                viewHolder.visualizeButton.visibility =
                                    if (mainConfigFurniture.isDisplayable) View.VISIBLE else View.GONE
                                if (mainConfigFurniture.hasReference()) {
                                    viewHolder.reference.text =
                                        mainConfigFurniture.reference(ConfigurationViewItem.Usage.CART)
                                    viewHolder.reference.visibility = View.VISIBLE
                                } else {
                                    viewHolder.reference.visibility = View.GONE
                                }
                                if (mainConfigFurniture.hasDescription()) {
                                    viewHolder.description.text =
                                        mainConfigFurniture.description(ConfigurationViewItem.Usage.CART)
                                    viewHolder.description.visibility = View.VISIBLE
                                } else {
                                    viewHolder.description.visibility = View.GONE
                                }
                                val parent = viewHolder.variantLayout
                                val spinner = viewHolder.variantSpinner
                                // Created on each bind with the current position, so the spinner
                                // callback refers to this row as it is bound now.
                                val listener = NotifyClickAction(this, config, position)
                                if (mainConfigFurniture.hasVariants()) {
                                    parent.visibility = View.VISIBLE
                                    // The old listener is removed before the adapter and selection
                                    // change, so the programmatic setSelection cannot fire the
                                    // previous row's callback.
                                    spinner.onItemSelectedListener = null
                                    val variants = mainConfigFurniture.availableVariants().second
                                    val selectedVariant = mainConfigFurniture.availableVariants().first
                                    val adapter = ArrayAdapter(spinner.context, R.layout.util_spinner_tiny, variants)
                                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                                    spinner.adapter = adapter
                                    // A null selected variant selects index 0; otherwise the
                                    // selected variant's index in the list is used. The false
                                    // argument skips the selection animation.
                                    spinner.setSelection(if (selectedVariant == null) 0 else variants.indexOf(selectedVariant), false )
                                    // The setup runnable is posted to the spinner's message queue,
                                    // so it runs on the UI thread after this bind has returned.
                                    spinner.post(VariantSpinnerSetup(spinner, variants, mainConfigFurniture, listener))
                                } else {
                                    parent.visibility = View.GONE
                                }
                            }
                            // Each shade part takes a SHADE holder from the pool, gets its title
                            // and details filled, and is appended to the shade layout.
                            4 -> {
                                val shade = configurationViewItem as ConfigurationViewPart
                                detailsHolder = detailsPool.obtainHolder(DetailsType.SHADE, viewHolder.shadeLayout)
                                bindDetails(context, detailsHolder, shade)
                                viewHolder.shadeLayout.addView(detailsHolder.itemView)
                            }
                            3 -> {
                                val shadeHeader = configurationViewItem as ConfigurationViewShadeHeader
                                // Header holders are shared: the same HEADER pool feeds both the
                                // shade and the accessory layouts, and only the title text is set.
                                detailsHolder = detailsPool.obtainHolder(DetailsType.HEADER, viewHolder.shadeLayout)
                                detailsHolder.title.text = shadeHeader.title(ConfigurationViewItem.Usage.CART)
                                viewHolder.shadeLayout.addView(detailsHolder.itemView)
                            }
                            7 -> {
                                val accessory = configurationViewItem as ConfigurationViewPart
                                detailsHolder = detailsPool.obtainHolder(DetailsType.ACCESSORY, viewHolder.accessoryLayout)
                                bindDetails(context, detailsHolder, accessory)
                                viewHolder.accessoryLayout.addView(detailsHolder.itemView)
                            }
                            6 -> {
                                val accessoryHeader = configurationViewItem as ConfigurationViewAccessoryHeader
                                detailsHolder = detailsPool.obtainHolder(DetailsType.HEADER, viewHolder.accessoryLayout)
                                detailsHolder.title.text = accessoryHeader.title(ConfigurationViewItem.Usage.CART)
                                viewHolder.accessoryLayout.addView(detailsHolder.itemView)
                            }
                        }
                    }
                    // Applies the row's selected flag instantly with no animation, so a recycled
                    // holder shows this row's state and not the previous row's.
                    if (config.selected) {
                        viewHolder.expand(AnimationMode.INSTANT)
                    } else {
                        viewHolder.collapse(AnimationMode.INSTANT)
                    }
                }
                RowType.PROJECT_TOP_SEPARATOR, RowType.PROJECT_BOTTOM_SEPARATOR -> {
                }
                else -> throw IllegalArgumentException("Unsupported cart item type")
            }
        }

        /**
         * Fills a detail row from a configuration part. The title is a bullet symbol, a space, the
         * name and, when present, the quantity text appended directly after the name. The details
         * are reference, unit details and description joined with "<br/>" and rendered as HTML.
         */
        fun bindDetails(
            context: Context,
            holder: DetailsHolder,
            item: ConfigurationViewPart
        ) {
            val title =
                StringBuilder(item.name())
            if (item.hasQuantity()) {
                title.append(item.quantity(ConfigurationViewItem.Usage.CART))
            }
            holder.title.text =
                context.getFlavorString(R.string.inn_bullet_symbol) + " " + title

            // Example: with a reference and a description but no unit details the markup is
            // reference<br/>description, which shows as two lines. With none of the three, the
            // details view is hidden.
            val details = StringBuilder(200)
            if (item.hasReference()) {
                details.append(item.reference(ConfigurationViewItem.Usage.CART))
            }
            if (item.hasUnitDetails()) {
                // A separator is only inserted between parts, never before the first one.
                if (details.length > 0) {
                    details.append("<br/>")
                }
                details.append(item.unitDetails(ConfigurationViewItem.Usage.CART))
            }
            if (item.hasDescription()) {
                if (details.length > 0) {
                    details.append("<br/>")
                }
                details.append(item.description(ConfigurationViewItem.Usage.CART))
            }
            if (details.length > 0) {
                holder.details.visibility = View.VISIBLE
                holder.details.text = HtmlCompat.fromHtml(details.toString(), HtmlCompat.FROM_HTML_MODE_LEGACY)
            } else {
                holder.details.visibility = View.GONE
            }
        }
    }

    /**
     * Holds an optional action that puts a photo into an image view; a null action means the
     * placeholder is shown instead.
     */
    class ImageCallback {
        var onPhotoLoaded: ((TalrerelImageView) -> Unit)? = null
    }

    /**
     * A per-type free list of detail view holders. obtainHolder takes one out or inflates a new
     * one, and recycleHolder puts one back. The context must be set before anything is inflated.
     */
    class DetailsViewPool {
        var context: Context? = null

        enum class DetailsType {
            HEADER,
            SHADE,
            ACCESSORY
        }

        /**
         * Maps each DetailsType to its free holders. A missing key and an empty list both mean a
         * new view is inflated on demand.
         */
        val detailsMap: MutableMap<DetailsType, MutableList<DetailsHolder>>

        init {
            detailsMap = LinkedHashMap()
        }

        /**
         * Pairs a detail row view with its type and text views.
         */
        class DetailsHolder (val type: DetailsType, val itemView: View) {
            val title: TextView
            val details: TextView

            init {
                // Storing the holder in the view's tag is what lets recycleHolder find the holder
                // from a bare child view of a layout.
                itemView.tag = this
                title = itemView.findViewById<View>(R.id.item_cart_details_title) as TextView
                details = itemView.findViewById<View>(R.id.item_cart_details_details) as TextView
            }
        }

        /**
         * Returns the first free holder of the type, removing it from the pool, or inflates a new
         * one when the type has no list or the list is empty. Example: a card with one shade
         * header and two shades inflates one HEADER and two SHADE holders on its first bind; later
         * binds reuse them once they have been recycled.
         */
        fun obtainHolder(type: DetailsType, parent: ViewGroup): DetailsHolder {
            return if (!detailsMap.containsKey(type)) {
                createHolder(type, parent)
            } else {
                val list = detailsMap[type]
                if (list!!.isEmpty()) {
                    createHolder(type, parent)
                } else {
                    list.removeAt(0)
                }
            }
        }

        /**
         * Inflates the layout matching the type; the context!! makes this throw if the pool is not
         * attached. HEADER and SHADE are inflated against the parent without attaching, so the
         * parent's layout params apply.
         */
        private fun createHolder(
            type: DetailsType,
            parent: ViewGroup
        ): DetailsHolder {
            return when (type) {
                DetailsType.HEADER -> DetailsHolder(
                    type, LayoutInflater.from(
                        context!!
                    ).inflate(
                        R.layout.item_cart_details_header,
                        parent,
                        false
                    )
                )
                DetailsType.SHADE -> DetailsHolder(
                    type, LayoutInflater.from(
                        context!!
                    ).inflate(
                        R.layout.item_cart_details_shade,
                        parent,
                        false
                    )
                )
                DetailsType.ACCESSORY -> DetailsHolder(
                    type, LayoutInflater.from(
                        context!!
                    ).inflate(
                        R.layout.item_cart_details_accessory,
                        null as ViewGroup?
                    )
                )
            }
        }

        /**
         * Views without a tag, or whose tag is not a DetailsHolder (the ClassCastException is
         * swallowed), are ignored. A holder is filed under its own type, and a missing list is
         * created first, as happens after onDetachedFromRecyclerView cleared the map.
         */
        fun recycleHolder(view: View) {
            if (view.tag == null) {
                return
            }
            try {
                val viewHolder = view.tag as DetailsHolder
                val type = viewHolder.type
                if (!detailsMap.containsKey(type)) {
                    detailsMap[type] = ArrayList(3)
                }
                detailsMap[type]!!.add(viewHolder)
            } catch (ignore: ClassCastException) {
            }
        }
    }

    /**
     * The ACTION_ codes tell the ActionClickListener instances created in CartViewHolder which
     * button was pressed.
     */
    companion object {
        private const val ACTION_VALIDATE: Int = 0
        private const val ACTION_REMOVE_CONFIG: Int = 1
        private const val ACTION_VISUALIZE_CONFIG: Int = 2
        private const val ACTION_REMOVE_PROJECT: Int = 3
        private const val ACTION_VISUALIZE_PROJECT: Int = 4

        @JvmField
        val photoOptions = LinkedHashMap<ScalePolicy, com.bumptech.glide.request.RequestOptions>()

        /**
         * Filled once when the companion object is initialised. Every ScalePolicy value gets the
         * base options for that scale, scaled by ResourceHelper.memoryScale, with the no-photo
         * placeholder while loading and the error drawable on failure.
         */
        init {
            for (scale in ScalePolicy.values()) {
                photoOptions[scale] = getRequestOptions(scale)
                    .sizeMultiplier(ResourceHelper.memoryScale)
                    .placeholder(R.drawable.placeholder_no_photo)
                    .error(R.drawable.placeholder_photo_error)
            }
        }
    }

    /**
     * A WeakReference does not keep the fragment reachable on its own, so anything using
     * fragmentRef must allow for it being cleared.
     */
    init {
        fragmentRef = WeakReference(cartFragment)
    }
}
