/*
 * Turns DorraRenItem values into RecyclerView rows for choosing parts and themes, with header,
 * empty-spacer, part and theme rows. Rows come from createHeaderItem or createContentItem. Each
 * item picks a layout from the adapter's display flags and builds a DorraRenViewHolder, which
 * sizes the row and looks up its views; on bind, the item fills that holder. Content items cache
 * an ItemState with price text, loading status and a photo binder, and rebuild it only after the
 * base adapter records a change at their position. The flags are read at layout, holder-creation
 * and bind time, so a later change affects only rows created or bound after it.
 */
package app.ui.dorraren

import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.adapter.BaseItemAdapter
import recycler.expand.ExpandableViewHolder
import d.a.a.a.b.o2.listitem.ContentListItem
import d.a.a.a.b.o2.listitem.SimpleContentItem
import d.a.a.a.b.o2.listitem.SortableItem
import app.catalog.actions.AnimationBuilder
import app.catalog.actions.AnimationMode
import app.catalog.actions.AnimationType
import app.catalog.actions.RoundedOutlineProvider
import app.common.ScalePolicy
import app.configurator.SceneController
import app.configurator3.getFlavorString
import app.configurator3.getRequestOptions
import app.controller2.AppController
import app.listener.DorraRenListener
import com.talrerel.osmose.android.TalrerelApplication
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.DorraRenItem
import com.talrerel.osmose.core.model.objects.server.BasePart
import com.talrerel.osmose.core.model.objects.server.BaseTheme
import com.bumptech.glide.request.RequestOptions
import java.lang.ref.WeakReference

/**
 * Adapter whose display flags (compact, round corners, fading, fixed size, photo style, delete)
 * are shared by every inner item; vertical is fixed at construction and decides which axis each
 * holder stretches.
 */
class DorraRenAdapter(
    context: Fragment,
    val configuration: Configuration,
    val vertical: Boolean
) : BaseItemAdapter<SortableItem<DorraRenItem, *>>() {
    /** `true` to show a minimalist view.  */
    var compactMode: Boolean = false

    /** `true` to use round item layouts in compact mode.  */
    var roundCorners: Boolean = false

    /** `true` to fade images when an element is deselected.  */
    var fadeImages: Boolean = false

    /** `true` to fade texts when an element is deselected.  */
    var fadeTexts: Boolean = false

    /** Non `null` if items should have a fixed size in pixels.  */
    var fixedSize: Int? = null
    /**
     * Listeners told when a part or theme row is clicked as a deselection; each listener is called
     * once per such click, in set order.
     */
    val selectionListeners: HashSet<DorraRenListener> = HashSet()

    /** The scale policy to apply to part photos.  */
    var photoStyle: ScalePolicy = ScalePolicy.FIT_CENTER

    /** `true` if selected items may show a delete button.  */
    var deleteEnabled: Boolean

    /**
     * Reads the delete-button switch from resources once, so it does not follow later
     * configuration changes.
     */
    init {
        // The fragment is held weakly so the adapter does not keep it alive after it is destroyed.
        fragmentRef = WeakReference(context)
        deleteEnabled = context.getResources().getBoolean(R.bool.enable_part_chooser_delete_button)

        // RecyclerView only accepts this before an observer is attached, so it stays in
        // construction; stable ids let it keep views and animations matched to items across
        // updates.
        setHasStableIds(true)

        val catalog = configuration.furniture().catalog()!!
    }

    /**
     * Called for clicks the base adapter routes here, presumably on rows other than the selected
     * one; part and theme rows forward a deselection with their list position, and header and
     * empty rows are ignored.
     */
    override fun onOtherItemClick(
        item: SortableItem<DorraRenItem, *>,
        position: Int
    ): Boolean {
        when (item.content().type()) {
            DorraRenItem.DorraRenItemType.PART_ITEM, DorraRenItem.DorraRenItemType.THEME_ITEM -> {
                for (listener in this.selectionListeners) {
                    listener.onPartDeselected(item.content(), position)
                }
            }
            DorraRenItem.DorraRenItemType.HEADER, DorraRenItem.DorraRenItemType.EMPTY -> {
                // does nothing
            }
        }
        // Returns false for every item type.
        return false
    }

    /**
     * Header rows are separate items; content rows can reference one as their section header.
     */
    fun createHeaderItem(
        chooserItem: DorraRenItem
    ): DorraRenHeaderItem {
        return DorraRenHeaderItem(chooserItem)
    }

    /**
     * The returned content item keeps the optional header, so a null header gives a row outside
     * any section.
     */
    fun createContentItem(
        chooserItem: DorraRenItem,
        header: DorraRenHeaderItem?
    ): SortableItem<DorraRenItem, *> {
        return DorraRenContentItem(chooserItem, header)
    }

    /**
     * List item used to show an header title.
     */
    inner class DorraRenHeaderItem(chooserItem: DorraRenItem) : SimpleContentItem<DorraRenItem, eu.davidea.viewholders.FlexibleViewHolder>(
        chooserItem
    ) {
        /**
         * Only HEADER values are valid here; compact mode picks the lighter header layout, and any
         * other type throws.
         */
        @LayoutRes
        public override fun getLayoutRes(): Int {
            when (this.value.type()) {
                DorraRenItem.DorraRenItemType.HEADER -> return if (compactMode) R.layout.item_part_chooser_header_light else R.layout.item_part_chooser_header
                DorraRenItem.DorraRenItemType.PART_ITEM, DorraRenItem.DorraRenItemType.THEME_ITEM -> throw IllegalArgumentException(
                    "Unsupported part chooser item type"
                )
                DorraRenItem.DorraRenItemType.EMPTY -> throw IllegalArgumentException(
                    "Unsupported part chooser item type"
                )
            }
            throw IllegalArgumentException("Unsupported part chooser item type")
        }

        /**
         * Any failure while building the holder is printed and null is returned instead of
         * propagating.
         */
        override fun createViewHolder(
            view: View,
            adapter: eu.davidea.flexibleadapter.FlexibleAdapter<eu.davidea.flexibleadapter.items.IFlexible<out RecyclerView.ViewHolder>>
        ): eu.davidea.viewholders.FlexibleViewHolder? {
            try {
                return DorraRenViewHolder(
                    view,
                    this.value.type(),
                    adapter,
                    vertical,
                    compactMode
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return null
        }

        override fun bindViewHolder(
            adapter: eu.davidea.flexibleadapter.FlexibleAdapter<eu.davidea.flexibleadapter.items.IFlexible<out RecyclerView.ViewHolder>>,
            holder: eu.davidea.viewholders.FlexibleViewHolder,
            position: Int,
            payloads: List<Any?>
        ) {
            // The cast relies on createViewHolder having produced a DorraRenViewHolder for this
            // item.
            val viewHolder: DorraRenViewHolder = holder as DorraRenViewHolder
            // Header rows only show their text; binding a header item that wraps a part, theme or
            // empty value throws.
            when (this.value.type()) {
                DorraRenItem.DorraRenItemType.HEADER -> {
                    viewHolder.title!!.setText(this.value.text())
                    return
                }
                DorraRenItem.DorraRenItemType.PART_ITEM, DorraRenItem.DorraRenItemType.THEME_ITEM -> throw IllegalArgumentException(
                    "Unsupported part chooser item type"
                )
                DorraRenItem.DorraRenItemType.EMPTY -> throw IllegalArgumentException(
                    "Unsupported part chooser item type"
                )
            }
            throw IllegalArgumentException("Unsupported part chooser item type")
        }
    }

    /**
     * List item used to show a part or a theme.
     */
    inner class DorraRenContentItem :
        ContentListItem<DorraRenItem, eu.davidea.viewholders.FlexibleViewHolder, DorraRenHeaderItem> {
        /** Views state. Set to `null` when position changed.  */
        var state: ItemState?

        /** The adapter holding this item. */
        val adapter: DorraRenAdapter
            get() = this@DorraRenAdapter

        init {
            state = null
        }

        constructor(chooserItem: DorraRenItem, header: DorraRenHeaderItem?) : super(chooserItem, header)

        /** A spacer of [itemSizeInDip] at the end (or start) of the list. */
        constructor(isFooter: Boolean, itemSizeInDip: Int, isHorizontalScroll: Boolean) :
            super(isFooter, itemSizeInDip, isHorizontalScroll)

        /**
         * Layout follows type and flags, for example compactMode true with roundCorners true gives
         * the round mini layout, compactMode false gives the full content layout whatever
         * roundCorners is.
         */
        @LayoutRes
        public override fun getLayoutResInternal(): Int {
            when (content().type()) {
                DorraRenItem.DorraRenItemType.EMPTY -> return R.layout.item_part_chooser_empty
                DorraRenItem.DorraRenItemType.HEADER -> return if (compactMode) R.layout.item_part_chooser_header_light else R.layout.item_part_chooser_header
                DorraRenItem.DorraRenItemType.PART_ITEM, DorraRenItem.DorraRenItemType.THEME_ITEM -> return if (compactMode) if (roundCorners) R.layout.item_part_chooser_content_mini_round else R.layout.item_part_chooser_content_mini else R.layout.item_part_chooser_content
            }
            throw IllegalArgumentException("Unsupported part chooser item type")
        }

        /**
         * With the new UI enabled, full-size part and theme rows are clipped to a rounded outline
         * and use the light selection drawable; compact rows and headers keep their layout as
         * inflated.
         */
        override fun createViewHolderInternal(
            adapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>,
            itemView: View
        ): eu.davidea.viewholders.FlexibleViewHolder {
            val type = content().type()
            if (TalrerelApplication.newUiEnabled && !compactMode &&
                (type == DorraRenItem.DorraRenItemType.THEME_ITEM || type == DorraRenItem.DorraRenItemType.PART_ITEM)
            ) {
                // setup borders
                val borderSize: Float =
                    itemView.getResources().getDimensionPixelOffset(
                        R.dimen.cells_rounding_discreet
                    ).toFloat()
                // Clipping to the outline is what makes the rounded shape visible on the row's
                // children.
                itemView.setOutlineProvider(RoundedOutlineProvider(borderSize))
                itemView.setClipToOutline(true)

                // setup light selection border
                (itemView.findViewById<View>(R.id.item_selection) as ImageView)
                    .setImageResource(R.drawable.item_selector_light_new_ui)
            }
            return DorraRenViewHolder(
                itemView,
                type,
                adapter,
                vertical,
                compactMode
            )
        }

        /**
         * Empty holders skip all view lookup and sizing.
         */
        public override fun createEmptyViewHolderInternal(
            adapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>,
            itemView: View
        ): eu.davidea.viewholders.FlexibleViewHolder {
            return DorraRenViewHolder(itemView, adapter)
        }

        override fun bindViewHolderInternal(
            adapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>,
            holder: eu.davidea.viewholders.FlexibleViewHolder,
            position: Int,
            payloads: List<*>
        ) {
            // Cast assumes the holder came from this item's createViewHolderInternal or
            // createEmptyViewHolderInternal.
            val viewHolder: DorraRenViewHolder = holder as DorraRenViewHolder
            // remove returns true only once per recorded position, so each change clears the
            // cached state a single time and the following bind rebuilds it.
            if (changedPositions.remove(position)) {
                state = null
            }

            when (content().type()) {
                DorraRenItem.DorraRenItemType.EMPTY -> return
                DorraRenItem.DorraRenItemType.HEADER -> {
                    viewHolder.title!!.setText(content().text())
                    return
                }
                DorraRenItem.DorraRenItemType.PART_ITEM -> {
                    val item: DorraRenItem = content()
                    val part: BasePart<*>? = item.part()

                    // State is built only when the part is present and no state is cached;
                    // bindPart below relies on it being set.
                    if (part != null && state == null) {
                        val newState = ItemState()
                        // Compact rows have no price view, so the price text is not computed for
                        // them.
                        if (!compactMode) {
                            newState.priceText = part.priceAsStringForList()
                        }
                        val status =
                            AppController.apiClient.sceneController().findStep(
                                configuration, item
                            )
                        // No scene step for this item means it is treated as finished; for example
                        // a step with downloadCount 2 gives its own status and downloading true,
                        // while no step gives DONE and downloading false.
                        newState.loadingStep =
                            if (status != null) status.status else SceneController.StepStatus.DONE
                        newState.downloading = status != null && status.downloadCount > 0
                        // The photo loader is stored, not run, so the image is applied to
                        // whichever view the row is bound to later.
                        newState.photoBinder = PartPhotoLoader(item.photo(), this, part, item)
                        // Only part rows record deletability; theme states keep the default false.
                        newState.deletable = part.isRemovable(true)
                        state = newState
                    }

                    this.bindPart(viewHolder, position, content().part())

                    return
                }
                DorraRenItem.DorraRenItemType.THEME_ITEM -> {
                    val item: DorraRenItem = content()
                    val theme: BaseTheme<*>? = item.theme()
                    // Themes always compute price text, even in compact mode where it is not
                    // shown, and use the plain photo loader.
                    if (theme != null && state == null) {
                        state = ItemState()
                        state!!.priceText = theme.priceAsStringForList()
                        val status =
                            AppController.apiClient.sceneController().findStep(
                                configuration, item
                            )
                        state!!.loadingStep =
                            if (status != null) status.status else SceneController.StepStatus.DONE
                        state!!.downloading = status != null && status.downloadCount > 0
                        state!!.photoBinder =
                            SimplePhotoLoader(
                                this,
                                item.photo()
                            )
                    }
                    this.bindTheme(viewHolder, position, content().theme())
                    return
                }
            }
            throw IllegalArgumentException("Unsupported part chooser item type")
        }

        private fun bindPart(
            holder: DorraRenViewHolder,
            position: Int,
            part: BasePart<*>?
        ) {
            // Assumes bindViewHolderInternal has just filled the cached state.
            val state: ItemState = this.state!!

            // Texts
            holder.title?.setText(part!!.name())
            // Subtitle and price views exist only in the full layout, so they are touched only
            // outside compact mode.
            if (!compactMode) {
                val subtitle: String? = part!!.subtitle()
                if (subtitle != null) {
                    holder.subtitle!!.setVisibility(View.VISIBLE)
                    holder.subtitle!!.setText(subtitle)
                } else {
                    holder.subtitle!!.setVisibility(View.GONE)
                }

                val priceText: String? = state.priceText
                if (priceText != null) {
                    holder.price.setVisibility(View.VISIBLE)
                    holder.price.setText(priceText)
                } else {
                    holder.price.setVisibility(View.GONE)
                }
            } else {
                // In compact mode a fixed size makes the row square, for example fixedSize 120
                // sets both width and height to 120 px.
                val fixedSize: Int? = fixedSize
                if (fixedSize != null) {
                    val params: ViewGroup.LayoutParams = holder.itemView.getLayoutParams()
                    params.width = fixedSize
                    params.height = fixedSize
                }
            }

            // Runs the cached photo loader against this holder's image view.
            state.photoBinder!!.invoke(holder.photo)

            // Selection comes from the base adapter's selected positions, so the fading and delete
            // button follow the row's position, not the item.
            val selected: Boolean = selectedPositions.contains(position)
            if (fadeImages || fadeTexts) {
                // Deselected rows drop to 30 percent opacity; when neither fade flag is set the
                // alpha is left as is.
                val alpha: Float = if (selected) 1.0f else 0.3f
                if (fadeTexts) {
                    holder.title?.setAlpha(alpha)
                    holder.subtitle?.setAlpha(alpha)
                }
                if (fadeImages) {
                    holder.photo.setAlpha(alpha)
                }
            }

            val deleteButton: View? = holder.deleteButton
            if (deleteButton != null) {
                // Delete is shown only when enabled in resources, the row is selected and the part
                // reported itself removable.
                val showButton: Boolean = deleteEnabled && selected && state.deletable
                deleteButton.setVisibility(if (showButton) View.VISIBLE else View.GONE)

                if (showButton) {
                    deleteButton.setOnClickListener(
                        ItemClickListener(this, selected, state, position)
                    )
                } else {
                    // Clearing the listener stops a recycled view from deleting through a previous
                    // row's click handler.
                    deleteButton.setOnClickListener(null)
                }
            }

            animateLoadingStep(holder)
        }

        /**
         * Themes get texts, photo and loading animation only; fixed size, fading and the delete
         * button are not applied.
         */
        private fun bindTheme(
            holder: DorraRenViewHolder,
            position: Int,
            theme: BaseTheme<*>?
        ) {
            val state: ItemState = this.state!!

            // Texts
            holder.title?.setText(theme!!.name())

            // Same subtitle and price handling as for parts, limited to the full layout.
            if (!compactMode) {
            val subtitle: String? = theme!!.subtitle()
            if (subtitle != null) {
                holder.subtitle!!.setVisibility(View.VISIBLE)
                holder.subtitle!!.setText(subtitle)
            } else {
                holder.subtitle!!.setVisibility(View.GONE)
            }

            val priceText: String? = state.priceText
            if (priceText != null) {
                holder.price.setVisibility(View.VISIBLE)
                holder.price.setText(priceText)
            } else {
                holder.price.setVisibility(View.GONE)
            }
            }

            state.photoBinder!!.invoke(holder.photo)
            animateLoadingStep(holder)
        }

        /**
         * Chooses an animation for the loading overlay from the cached loading step; a null or
         * other step throws.
         */
        private fun animateLoadingStep(
            holder: DorraRenViewHolder
        ) {
            val animationType: AnimationType
            // Compact rows only fade the overlay: in for downloading or 3D loading, out for done
            // or error; their holder never assigns loadingViewText, so this branch must not read
            // it.
            if (compactMode) {
                when (state!!.loadingStep) {
                    SceneController.StepStatus.DONE -> animationType =
                        AnimationType.ALPHA_OUT
                    SceneController.StepStatus.ERROR -> animationType =
                        AnimationType.ALPHA_OUT
                    SceneController.StepStatus.DOWNLOADING -> animationType =
                        AnimationType.ALPHA_IN
                    SceneController.StepStatus.LOADING_IN_3D -> animationType =
                        AnimationType.ALPHA_IN
                    else -> throw IllegalArgumentException("Unsuported loading step : " + state!!.loadingStep!!)
                }
            } else {
                when (state!!.loadingStep) {
                    // Done and error slide the overlay up and re-set its current text, with an
                    // empty string when none is set.
                    SceneController.StepStatus.DONE -> {
                        animationType = AnimationType.TO_THE_TOP
                        val name: CharSequence = if ((holder.loadingViewText.getText() == null))
                            ""
                        else
                            holder.loadingViewText.getText().toString()
                        holder.loadingViewText.setText(name)
                    }
                    SceneController.StepStatus.ERROR -> {
                        animationType = AnimationType.TO_THE_TOP
                        val sourceName: CharSequence = if ((holder.loadingViewText.getText() == null))
                            ""
                        else
                            holder.loadingViewText.getText().toString()
                        holder.loadingViewText.setText(sourceName)
                    }
                    // The label depends on whether the step had downloads in progress, choosing
                    // the downloading or loading string for the flavor.
                    SceneController.StepStatus.DOWNLOADING -> {
                        animationType = AnimationType.FROM_SIDE_VERTICAL
                        val loadingText: String? = getFlavorString(
                            getContext2(),
                            if (state!!.downloading) R.string.downloading else R.string.loading
                        )
                        holder.loadingViewText.setText(loadingText)
                    }
                    SceneController.StepStatus.LOADING_IN_3D -> {
                        animationType = AnimationType.FROM_SIDE_VERTICAL
                        val loadingText: String? = getFlavorString(
                            getContext2(), R.string.loading
                        )
                        holder.loadingViewText.setText(loadingText)
                    }
                    else -> throw IllegalArgumentException("Unsuported loading step : " + state!!.loadingStep!!)
                }
            }

            // When the overlay is hidden and is about to slide in, an instant TO_THE_TOP run is
            // applied first, and the side animation then starts from that state.
            if ((animationType == AnimationType.FROM_SIDE_VERTICAL) && (holder.loadingView.getVisibility() == View.GONE)) {
                AnimationBuilder(holder.loadingView, AnimationType.TO_THE_TOP, null)
                    .setAnimType(AnimationMode.INSTANT)
                    .start()
            }
            AnimationBuilder(holder.loadingView, animationType, null).start()
        }
    }

    /**
     * Represents an item data and content.
     */
    class ItemState {
        /**
         * Scene step status at the time the state was built; null only before bind fills it.
         */
        var loadingStep: SceneController.StepStatus? = null
        var downloading: Boolean = false
        var priceText: String? = null
        /**
         * Applies this row's photo to a given image view; set by bind for parts and themes.
         */
        var photoBinder: ((TalrerelImageView) -> Unit)? = null
        /**
         * Only part states set this; it gates the delete button.
         */
        var deletable: Boolean = false
    }

    /**
     * ViewHolder for part chooser items.
     */
    class DorraRenViewHolder : ExpandableViewHolder {
        /**
         * Nullable views are missing in some layouts; lateinit views are assigned only for part
         * and theme rows, and price and loadingViewText only outside compact mode, so reading them
         * otherwise throws.
         */
        var title: TextView? = null
        var subtitle: TextView? = null
        lateinit var price: TextView
        lateinit var photo: TalrerelImageView
        var deleteButton: View? = null
        lateinit var loadingView: View
        lateinit var loadingViewText: TextView

        /**
         * Used for empty spacer rows; no views are looked up.
         */
        constructor(itemView: View, adapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>) : super(
            itemView, adapter
        )

        /**
         * sizeItemView runs inside the super call, so layout params are set before the base holder
         * is built; the last super argument is true only for headers.
         */
        constructor(
            itemView: View,
            type: DorraRenItem.DorraRenItemType,
            adapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>,
            vertical: Boolean,
            compact: Boolean
        ) : super(
            sizeItemView(itemView, type, vertical, compact),
            adapter,
            type === DorraRenItem.DorraRenItemType.HEADER
        ) {
            when (type) {
                DorraRenItem.DorraRenItemType.HEADER -> {
                    this.title = itemView.findViewById(R.id.item_part_chooser_title)
                    // Vertical lists allow headers up to three lines within a maximum width;
                    // horizontal lists keep one line.
                    this.title!!.setMaxLines(if (vertical) 3 else 1)
                    if (vertical) {
                        this.title!!.setMaxWidth(
                            this.title!!.getResources()
                                .getDimensionPixelOffset(R.dimen.furniture_part_header_max_width)
                        )
                    }
                }
                DorraRenItem.DorraRenItemType.PART_ITEM, DorraRenItem.DorraRenItemType.THEME_ITEM -> {
                    this.title = itemView.findViewById(R.id.item_part_chooser_title)
                    if (!compact) {
                        this.subtitle = itemView.findViewById(R.id.item_part_chooser_subtitle)
                        this.price = itemView.findViewById(R.id.item_part_chooser_price)
                    }
                    this.photo = itemView.findViewById(R.id.item_chooser_photo)
                    // The delete view is looked up with a nullable type, so a layout without it
                    // leaves deleteButton null and bindPart skips it.
                    this.deleteButton = itemView.findViewById(R.id.item_part_chooser_delete)
                    this.loadingView = itemView.findViewById(R.id.item_chooser_loading)
                    if (!compact) {
                        this.loadingViewText =
                            this.loadingView.findViewById(R.id.item_chooser_loading_text)
                    }
                }
                DorraRenItem.DorraRenItemType.EMPTY -> {}
                else -> throw IllegalArgumentException("Unknown item type : $type")
            }
        }

        companion object {
            /** Sizes the item view for its type; runs before the view reaches the parent constructor.  */
            private fun sizeItemView(
                itemView: View,
                type: DorraRenItem.DorraRenItemType,
                vertical: Boolean,
                compact: Boolean
            ): View {
                // Needs the view to have layout params already; each case stretches one axis and
                // sets the other.
                when (type) {
                    DorraRenItem.DorraRenItemType.HEADER -> {
                        if (vertical) {
                            itemView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT
                            itemView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT
                        } else {
                            itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT
                            itemView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT
                        }
                    }
                    // Full-size part and theme rows get the item-size dimension across the scroll
                    // axis; compact rows keep their inflated size, which bindPart may replace with
                    // fixedSize.
                    DorraRenItem.DorraRenItemType.PART_ITEM, DorraRenItem.DorraRenItemType.THEME_ITEM -> if (!compact) {
                        val itemSize: Int = itemView.getResources()
                            .getDimensionPixelOffset(R.dimen.part_chooser_item_size)
                        if (vertical) {
                            itemView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT
                            itemView.getLayoutParams().width = itemSize
                        } else {
                            itemView.getLayoutParams().height = itemSize
                            itemView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT
                        }
                    }
                    // Empty rows are 10 dp spacers, for example 20 px on a display with density
                    // 2.0.
                    DorraRenItem.DorraRenItemType.EMPTY -> if (vertical) {
                        itemView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT
                        itemView.getLayoutParams().width = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            10f,
                            itemView.getContext().getResources().getDisplayMetrics()
                        ).toInt()
                    } else {
                        itemView.getLayoutParams().height = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            10f,
                            itemView.getContext().getResources().getDisplayMetrics()
                        ).toInt()
                        itemView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT
                    }
                    else -> throw IllegalArgumentException("Unknown item type : $type")
                }
                return itemView
            }
        }
    }

    companion object {
        /**
         * One option set per scale policy, each loading at 75 percent of the target size, for
         * example 150 px for a 200 px view, with the no-photo placeholder and error image; the
         * linked map keeps enum order.
         */
        val GLIDE_OPTIONS: MutableMap<ScalePolicy, RequestOptions> =
            LinkedHashMap()
        val CIRCULAR_GLIDE_OPTIONS: RequestOptions

        val DEFAULT_GLIDE_OPTION: RequestOptions

        init {
            // autoClone makes later changes to these shared options produce copies instead of
            // altering the instance itself.
            CIRCULAR_GLIDE_OPTIONS = RequestOptions().circleCrop()
                .sizeMultiplier(0.75f)
                .placeholder(R.drawable.placeholder_no_photo)
                .error(R.drawable.placeholder_photo_error)
                .autoClone()

            for (flavor in ScalePolicy.values()) {
                val options: RequestOptions =
                    getRequestOptions(
                        flavor
                    ).sizeMultiplier(0.75f)
                        .placeholder(R.drawable.placeholder_no_photo)
                        .error(R.drawable.placeholder_photo_error)
                GLIDE_OPTIONS.put(flavor, options)
            }

            // Default options use center cropping without the size multiplier, placeholder or
            // error image added above.
            DEFAULT_GLIDE_OPTION =
                getRequestOptions(
                    ScalePolicy.CENTER_CROP
                )
        }
    }
}
