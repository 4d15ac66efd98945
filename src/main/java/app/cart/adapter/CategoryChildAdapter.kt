/*
 * Drives a RecyclerView list of catalog category children (furniture and server captures) followed
 * by footer rows that hold plain text or text with a link button. Each row is a CategoryChildItem
 * wrapping an ItemContent. The item picks its layout in getLayoutResInternal, adds extra
 * sub-layouts to furniture cells in createViewHolderInternal, lets CategoryChildViewHolder look up
 * the views, and fills them in bindViewHolderInternal. Binding caches formatted values in
 * ItemDetails or PhotoLoader on the item until the base adapter lists that position in
 * changedPositions. Taps go through onOtherItemClick, onBindOtherItem and notifyItemSelected to
 * every registered CategoryChildListener. The init block fixes extendedCells and the dimension
 * initials once from the catalog and the screen, and SymbolViewPool shares symbol TextViews
 * between holders while the adapter is attached.
 */
package app.cart.adapter

import android.content.Context
import android.content.res.Configuration
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.adapter.BaseItemAdapter
import d.a.a.a.b.o2.listitem.ListItem
import d.a.a.a.b.o2.listitem.SortableItem
import app.core.common.data.database.AppDatabaseHolder
import app.cache.capture.BookmarkTable
import app.cache.capture.StorageDatabase
import app.catalog.actions.ResourceHelper
import app.catalog.actions.RoundedOutlineProvider
import app.catalog.actions.ViewUtils
import app.common.CommonUtils
import app.common.ScalePolicy
import app.common.function.Callback
import app.configurator3.getFlavorString
import app.configurator3.getRequestOptions
import app.crash.report.CrashReport
import app.crash.report.ReportHandler
import app.documents.files.DocumentFiles
import app.exceptions.SimpleException
import com.talrerel.osmose.android.TalrerelApplication
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.util.views.BookmarkImageView
import com.talrerel.osmose.android.util.views.TalrerelButton
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.android.util.views.TalrerelTextView
import com.talrerel.osmose.core.model.enums.category_child.ChildType
import com.talrerel.osmose.core.model.objects.runtime.price.FurniturePrices
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.CategoryChild
import com.talrerel.osmose.core.model.objects.server.Document
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.ServerCapture
import java.io.File
import java.io.IOException
import java.io.Serializable
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.Locale
import recycler.expand.ExpandableViewHolder
import unnamed.FurnitureClickListener

/**
 * smallLayout is read for the cell height, the symbol text size and the bookmark bar, and it
 * decides whether furniture is visualizable. photoStyle and errorHandler are kept for callers, and
 * errorHandler also receives the generic room error and any font download failure.
 */
class CategoryChildAdapter(
    fragment: BaseFragment<*>,
    val errorHandler: ReportHandler,
    catalog: Catalog?,
    val photoStyle: ScalePolicy,
    val smallLayout: Boolean) : BaseItemAdapter<SortableItem<*, *>>() {

    /**
     * One pool per adapter, shared by every furniture holder, so symbol views removed from one
     * cell can be reused in another.
     */
    val symbolViewPool = SymbolViewPool()
    /**
     * A HashSet, so adding the same listener twice has no effect and listeners are notified in no
     * defined order.
     */
    val listeners = HashSet<CategoryChildListener>()
    /**
     * Fixed at construction. Holders only get bookmark and visualize views when this is true, and
     * binding only touches those lateinit fields under the same flag, so the two stay in step.
     */
    val showBookmarks = fragment.resources.getBoolean(R.bool.enable_categorychild_button_bar) && !smallLayout
    /**
     * Assigned once in init and read by the holder constructor, createViewHolderInternal and
     * binding, which must all agree on whether the details sub-layout exists.
     */
    val extendedCells: Boolean
    /**
     * Single uppercase letters shown as the x, y and z labels of extended cells; they are empty
     * strings when extendedCells is false.
     */
    val xDimensionInitial: String
    val yDimensionInitial: String
    val zDimensionInitial: String
    /**
     * Applied only when a symbol TextView is first inflated; recycled symbol views keep whatever
     * font they already had.
     */
    var symbolsFont: File? = null
    /**
     * Set lazily by CategoryChildItem.getInflater from the context of the first item view that
     * asks, then shared by all items.
     */
    lateinit var internalInflater: LayoutInflater
    /**
     * Read when a holder is built (selection image removed, label centred) and on each bind
     * (alpha), so changing it after holders exist only changes the binding part.
     */
    var selectionMode = false
    /**
     * Only read while ItemDetails is built, so switching it affects an item's photo only after
     * that item's cached details are cleared.
     */
    var useSchematicPhoto = false

    /**
     * Declaration order matters: ItemContent.compareTo sorts by ordinal, so child rows come before
     * link footers, which come before text footers.
     */
    enum class ContentType {
        CATEGORY_CHILD,
        FOOTER_LINK,
        FOOTER_TEXT
    }

    /**
     * Returns true only in mode 2, when at least one listener's onFurnitureChecked asks for an
     * update. Outside mode 2, visualizable children are selected (furniture) or opened (captures).
     * Other furniture is passed to onFurnitureChecked with its result ignored. Footer rows do
     * nothing and return false.
     */
    override fun onOtherItemClick(item: SortableItem<*, *>, position: Int): Boolean {
        val listItem = item as CategoryChildItem
        val content = listItem.content() as ItemContent?
        var willUpdate = false
        // The item is expected to always carry content; a null content would throw here.
        if (content!!.contentType == ContentType.CATEGORY_CHILD) {
            // In multiple selection (mode 2), a furniture tap toggles its checked state instead of
            // selecting it. `||` short-circuits, so once a listener returns true the remaining
            // listeners are not called.
            if (mode == 2) {
                val child = content.child!!
                when (child.type()) {
                    ChildType.FURNITURE -> {
                        for (listener in listeners) {
                            willUpdate = willUpdate ||
                                listener.onFurnitureChecked(listItem, child as Furniture, position)
                        }
                    }
                    // Captures cannot be checked, so taps on them do nothing in multiple
                    // selection.
                    ChildType.CAPTURE -> {}
                    else -> throw IllegalArgumentException("Unknown child category type")
                }
            } else if (listItem.isVisualizable()) {
                val child = content.child!!
                when (child.type()) {
                    ChildType.FURNITURE -> notifyItemSelected(listItem, child as Furniture, position)
                    ChildType.CAPTURE -> {
                        val capture = child as ServerCapture
                        for (listener in listeners) {
                            listener.onCaptureClick(listItem, capture)
                        }
                    }
                    else -> throw IllegalArgumentException("Unknown child category type")
                }
            } else {
                // Reached for furniture with a datasheet in the normal layout. Listeners are told
                // of the check, but willUpdate stays false, so the method returns false.
                val child = content.child!!
                when (child.type()) {
                    ChildType.FURNITURE -> for (listener in listeners) {
                        listener.onFurnitureChecked(listItem, child as Furniture, position)
                    }
                    ChildType.CAPTURE -> {}
                    else -> throw IllegalArgumentException("Unknown child category type")
                }
            }
        }
        return willUpdate
    }

    /**
     * Only non-room furniture produces onFurnitureTouched calls; rooms, captures and footer rows
     * return without notifying anyone.
     */
    override fun onBindOtherItem(item: SortableItem<*, *>, position: Int) {
        val listItem = item as CategoryChildItem
        val content = listItem.content() as ItemContent?
        if (content!!.contentType == ContentType.CATEGORY_CHILD) {
            val child = content.child!!
            when (child.type()) {
                ChildType.FURNITURE -> {
                    if ((child as Furniture).isRoom()) {
                        return
                    }
                    for (listener in listeners) {
                        listener.onFurnitureTouched(listItem, child, position)
                    }
                }
                ChildType.CAPTURE -> return
                else -> throw IllegalArgumentException("Unknown child category type")
            }
        }
    }

    /**
     * The adapter instance is needed because CategoryChildItem is an inner class that reads
     * adapter state while it binds.
     */
    fun createChildItem(child: CategoryChild): CategoryChildItem {
        return CategoryChildItem(child)
    }

    /**
     * A non-displayable room shows a generic error through errorHandler, using a report marked
     * withoutReporting. Displayable furniture (room or not) is forwarded to onFurnitureSelected.
     * Non-room furniture that is not displayable is ignored without any feedback.
     */
    fun notifyItemSelected(item: CategoryChildItem, furniture: Furniture, position: Int) {
        if (furniture.isRoom() && !furniture.isDisplayable) {
            val message = getContext2().getFlavorString(R.string.error_generic)
            val errorReport = SimpleException(message)
            val crashReport = CrashReport(CrashReport.ReportType.DISPLAYED, errorReport, null)
            crashReport.withoutReporting()
            errorHandler.showError(crashReport.report)
        } else if (furniture.isDisplayable) {
            for (listener in listeners) {
                listener.onFurnitureSelected(item, furniture, position)
            }
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // The pool needs a context before any binding inflates symbol views, so it is set before
        // the base class attaches.
        symbolViewPool.context = recyclerView.context
        super.onAttachedToRecyclerView(recyclerView)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Dropping the context and the pooled views on detach keeps the pool from holding views
        // built for a RecyclerView that is no longer in use.
        symbolViewPool.context = null
        symbolViewPool.recycledViews.clear()
    }

    /**
     * Per-item holder for a capture's photo callback, created once so repeated binds reuse the
     * same callback object.
     */
    class PhotoLoader {
        var photoCallback: Callback<TalrerelImageView>? = null
    }

    /**
     * Per-item cache of the values shown in a furniture cell. price already ends with '*'. Missing
     * dimensions and max load are stored as "-". symbols is lateinit and only assigned when
     * extendedCells is true and the furniture is not a room, which is the only case in which
     * binding reads it.
     */
    class ItemDetails {
        var photo: String? = null
        var photoCallback: Callback<TalrerelImageView>? = null
        var price: String? = null
        var bookmarked = false
        lateinit var symbols: List<String>
        var x: String? = null
        var y: String? = null
        var z: String? = null
        var maxLoad: String? = null
        var maxLoadTitle: String? = null
        var description: String? = null
    }

    /**
     * context is null while the adapter is detached; inflating symbol views needs it to be set.
     */
    class SymbolViewPool {
        var context: Context? = null
        val recycledViews: MutableList<TextView> = ArrayList()
    }

    /**
     * onFurnitureChecked's Boolean is only used in multiple selection mode, where true makes
     * onOtherItemClick report that the list will update.
     */
    interface CategoryChildListener {
        fun onFurnitureSelected(item: CategoryChildItem, furniture: Furniture, position: Int)
        fun onFurnitureTouched(item: CategoryChildItem, furniture: Furniture, position: Int)
        fun onFurnitureChecked(item: CategoryChildItem, furniture: Furniture, position: Int): Boolean
        fun onBookmarkClick(item: CategoryChildItem, furniture: Furniture, position: Int)
        fun onCaptureClick(item: CategoryChildItem, capture: ServerCapture)
        fun onFooterButtonClick(link: String)
    }

    /**
     * Which lateinit fields get assigned depends on content type, child type, showBookmarks and
     * extendedCells. Binding reads only the fields set under the same conditions; reading any
     * other one throws UninitializedPropertyAccessException.
     */
    inner class CategoryChildViewHolder : ExpandableViewHolder {
        lateinit var symbolsDivider: View
        lateinit var priceDescDivider: View
        lateinit var description: TextView
        lateinit var zValue: TextView
        /**
         * The dimension labels are nullable so that the constructor can assign their text without
         * checking extendedCells.
         */
        var zLabel: TextView? = null
        lateinit var yValue: TextView
        var yLabel: TextView? = null
        lateinit var xValue: TextView
        var xLabel: TextView? = null
        lateinit var maxLoadValue: TextView
        lateinit var maxLoadTitle: TextView
        lateinit var symbols: ViewGroup
        lateinit var priceExtended: TextView
        lateinit var extendedContainer: View
        lateinit var bookmark: BookmarkImageView
        lateinit var price: TextView
        lateinit var visualize: View
        lateinit var button: TalrerelButton
        lateinit var label: TalrerelTextView
        lateinit var thumbnail: TalrerelImageView

        /**
         * Relies on createViewHolderInternal having already inserted the details and buttons
         * layouts, since the ids looked up here for those views only exist after that insertion.
         */
        constructor(itemView: View, contentType: ContentType, childType: ChildType?, adapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>) : super(itemView, adapter) {
            fun declareProperties() {
                when (contentType) {
                    ContentType.CATEGORY_CHILD -> {
                        // Only child rows get a fixed height; footer rows keep the height from
                        // their own layout.
                        itemView.layoutParams.height = itemView.resources.getDimensionPixelOffset(
                            if (smallLayout) R.dimen.categorychild_recyclers_item_height_small else R.dimen.categorychild_recyclers_item_height
                        )
                        when (childType) {
                            ChildType.FURNITURE -> {
                                thumbnail = itemView.findViewById(R.id.item_furniture_background)
                                label = itemView.findViewById(R.id.item_furniture_name)
                                val priceOld = itemView.findViewById<TextView>(R.id.item_furniture_price)
                                val priceNew = itemView.findViewById<TextView>(R.id.item_furniture_price_new)
                                // Both price views are in the layout; the one the current UI does
                                // not use is removed from its parent, so only the assigned price
                                // view is ever shown.
                                if (TalrerelApplication.newUiEnabled) {
                                    (priceOld.parent as ViewGroup).removeView(priceOld)
                                    price = priceNew
                                } else {
                                    (priceNew.parent as ViewGroup).removeView(priceNew)
                                    price = priceOld
                                }
                                val selection = itemView.findViewById<ImageView>(R.id.item_selection)
                                // The selection image is optional in the layout. In selection mode
                                // it is removed, and binding marks selection through alpha
                                // instead.
                                if (selection != null) {
                                    if (selectionMode) {
                                        (selection.parent as ViewGroup).removeView(selection)
                                    } else if (TalrerelApplication.newUiEnabled) {
                                        selection.setImageResource(R.drawable.item_selector_new_ui)
                                    }
                                }
                                // These ids come from the buttons layout that
                                // createViewHolderInternal adds under the same showBookmarks
                                // condition.
                                if (showBookmarks) {
                                    bookmark = itemView.findViewById(R.id.item_furniture_bookmark)
                                    visualize = itemView.findViewById(R.id.item_furniture_visualize)
                                }
                                // These ids belong to item_furniture_details, which
                                // createViewHolderInternal only inserts when extendedCells is
                                // true.
                                if (extendedCells) {
                                    extendedContainer = itemView.findViewById(R.id.item_furniture_details_container)
                                    priceExtended = itemView.findViewById(R.id.item_furniture_price_extended)
                                    symbols = itemView.findViewById(R.id.item_furniture_symbols)
                                    maxLoadTitle = itemView.findViewById(R.id.item_furniture_max_load)
                                    maxLoadValue = itemView.findViewById(R.id.item_furniture_max_load_value)
                                    xLabel = itemView.findViewById(R.id.item_furniture_x)
                                    xValue = itemView.findViewById(R.id.item_furniture_x_value)
                                    yLabel = itemView.findViewById(R.id.item_furniture_y)
                                    yValue = itemView.findViewById(R.id.item_furniture_y_value)
                                    zLabel = itemView.findViewById(R.id.item_furniture_z)
                                    zValue = itemView.findViewById(R.id.item_furniture_z_value)
                                    description = itemView.findViewById(R.id.item_furniture_description)
                                    priceDescDivider = itemView.findViewById(R.id.item_furniture_description_divider)
                                    symbolsDivider = itemView.findViewById(R.id.item_furniture_symbols_divider)
                                }
                                // When cells are not extended the labels are still null, so these
                                // assignments do nothing.
                                xLabel?.text = xDimensionInitial
                                yLabel?.text = yDimensionInitial
                                zLabel?.text = zDimensionInitial
                            }
                            ChildType.CAPTURE -> {
                                thumbnail = itemView.findViewById(R.id.item_servercapture_background)
                                label = itemView.findViewById(R.id.item_servercapture_name)
                            }
                            else -> throw IllegalArgumentException("Unknown category child type")
                        }
                        // Label alignment depends on the UI flag and selection mode: centred in
                        // the old UI or in selection mode, otherwise start-aligned and vertically
                        // centred.
                        if (TalrerelApplication.newUiEnabled) {
                            if (selectionMode) {
                                label.gravity = Gravity.CENTER
                            } else {
                                label.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                            }
                        } else {
                            label.gravity = Gravity.CENTER
                        }
                        label.setFont(
                            itemView.resources.getString(if (TalrerelApplication.newUiEnabled) R.string.font_title_bold else R.string.font_title)
                        )
                    }
                    // Link footers show text next to a button; binding attaches the click
                    // listener.
                    ContentType.FOOTER_LINK -> {
                        label = itemView.findViewById(R.id.utils_list_text)
                        button = itemView.findViewById(R.id.utils_list_button)
                    }
                    // The text footer layout's root view is itself the label.
                    ContentType.FOOTER_TEXT -> label = itemView as TalrerelTextView
                }
            }

            declareProperties()
        }

        /**
         * Builds a holder with no lateinit views assigned; used by createEmptyViewHolderInternal.
         */
        constructor(view: View, adapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>) : super(view, adapter)
    }

    /**
     * Holds one ItemContent and keeps per-item caches (details, photoHolder) so formatting and
     * photo callbacks are not rebuilt on every bind.
     */
    inner class CategoryChildItem : ListItem<CategoryChildAdapter.ItemContent, eu.davidea.viewholders.FlexibleViewHolder> {
        /** The adapter this item belongs to. */
        val categoryChildAdapter: CategoryChildAdapter get() = this@CategoryChildAdapter
        /**
         * Built on the first bind of a furniture row and set back to null when its position shows
         * up in changedPositions.
         */
        var details: ItemDetails? = null
        var photoHolder: PhotoLoader? = null

        constructor(isHorizontal: Boolean, typeIndex: Int) : super(isHorizontal, typeIndex, false)

        /**
         * Creates a FOOTER_LINK row; buttonText labels the button and link is passed to the click
         * listener.
         */
        constructor(text: String, buttonText: String, link: String)
            : super(ItemContent(ContentType.FOOTER_LINK, text, buttonText, link))

        constructor(text: String) : super(ItemContent(ContentType.FOOTER_TEXT, text))
        constructor(child: CategoryChild) : super(ItemContent(ContentType.CATEGORY_CHILD, child = child))

        /**
         * Fills a holder from cached or freshly built data. Content is read from the adapter's
         * item at position, and the holder must be a CategoryChildViewHolder created by
         * createViewHolderInternal.
         */
        override fun bindViewHolderInternal(adapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>, holder: eu.davidea.viewholders.FlexibleViewHolder, position: Int, payloads: List<*>) {
            fun declareProperties() {
                val categoryAdapter = this@CategoryChildAdapter
                val viewHolder = holder as CategoryChildViewHolder
                val content = (categoryAdapter.getItem(position)!! as CategoryChildItem).content() as ItemContent?
                val context = viewHolder.itemView.context
                // remove returns true only when the position was recorded as changed, and removing
                // it means each recorded change clears this item's caches once; the code below
                // then rebuilds them.
                if (categoryAdapter.changedPositions.remove(position)) {
                    details = null
                    photoHolder = null
                }
                when (content!!.contentType) {
                    ContentType.CATEGORY_CHILD -> {
                        val child = content.child!!
                        when (child.type()) {
                            ChildType.FURNITURE -> {
                                val item = child as Furniture
                                // Everything in this block is computed once per cache lifetime;
                                // later binds only copy the stored values into views.
                                if (details == null) {
                                    details = ItemDetails()
                                    val price = FurniturePrices.priceAsString(child)
                                    // The formatted price gets an asterisk appended; a null price
                                    // stays null, which hides both price views later on.
                                    details!!.price = if (price != null) "$price*" else null
                                    details!!.photo = if (categoryAdapter.useSchematicPhoto) item.schematicPhoto() else child.mainPhoto()
                                    details!!.photoCallback = CatalogPhotoLoader(this)
                                    if (categoryAdapter.showBookmarks) {
                                        // The bookmark state is read from the bookmark table only
                                        // while details are built, so a later change to the table
                                        // shows after the details are rebuilt.
                                        val bookmarkTable = AppDatabaseHolder.instance!!.captureStore.get(StorageDatabase.StorageType.BOOKMARKS) as BookmarkTable
                                        details!!.bookmarked = bookmarkTable.containsFurniture(item.id())
                                    }
                                    // Extended values are skipped for rooms, matching the binding
                                    // below, which hides the details container for rooms.
                                    if (extendedCells && !item.isRoom()) {
                                        details!!.symbols = item.symbolsAsList()
                                        // getXAsString, getYAsString and getZAsString are only
                                        // called when the value exists; otherwise the cell shows
                                        // "-".
                                        details!!.x = if (item.hasX()) item.getXAsString(false) else "-"
                                        details!!.y = if (item.hasY()) item.getYAsString(false) else "-"
                                        details!!.z = if (item.hasZ()) item.getZAsString(false) else "-"
                                        details!!.maxLoad = if (item.hasMaxLoad()) item.maxLoadAsString(false) else "-"
                                        details!!.maxLoadTitle = item.maxLoadShortTitleAsString()
                                        details!!.description = item.shortDescription()
                                    }
                                }
                                // With a photo, the background is cleared (padding kept) and the
                                // cached callback loads into the thumbnail. Without one, a
                                // background colour and the no-photo placeholder are shown.
                                if (details!!.photo != null) {
                                    ViewUtils.setBackgroundPreservingPadding(viewHolder.thumbnail, null)
                                    details!!.photoCallback!!.call(viewHolder.thumbnail)
                                } else {
                                    viewHolder.thumbnail.setBackgroundColor(ResourceHelper.getColorCompat(context, R.color.background))
                                    viewHolder.thumbnail.setImageResource(R.drawable.placeholder_no_photo)
                                }
                                viewHolder.label.text = item.name()
                                // In extended cells the price appears in priceExtended instead, so
                                // the basic price view is hidden even when a price exists.
                                if (details!!.price != null && !categoryAdapter.extendedCells) {
                                    viewHolder.price.visibility = View.VISIBLE
                                    viewHolder.price.text = details!!.price
                                } else {
                                    viewHolder.price.visibility = View.GONE
                                }
                                if (categoryAdapter.showBookmarks) {
                                    // Bookmarks need the resource flag and a non-room item. The
                                    // visualize button appears only for furniture that is
                                    // displayable but not visualizable, meaning it has a datasheet
                                    // in the normal layout.
                                    val enableBookmarks = context.resources.getBoolean(R.bool.enable_bookmarks) && !item.isRoom()
                                    val displayable = !isVisualizable() && item.isDisplayable
                                    viewHolder.bookmark.visibility = if (enableBookmarks) View.VISIBLE else View.GONE
                                    // Listeners are replaced, or cleared with null, on every bind
                                    // so a recycled holder never keeps the click target of the row
                                    // it showed before.
                                    viewHolder.bookmark.setOnClickListener(if (enableBookmarks) FurnitureClickListener(0, position, this, item) else null)
                                    viewHolder.bookmark.setBookmarked(details!!.bookmarked)
                                    viewHolder.visualize.visibility = if (displayable) View.VISIBLE else View.GONE
                                    viewHolder.visualize.setOnClickListener(if (displayable) FurnitureClickListener(1, position, this, item) else null)
                                }
                                if (categoryAdapter.extendedCells) {
                                    if (item.isRoom()) {
                                        viewHolder.extendedContainer.visibility = View.GONE
                                    } else {
                                        viewHolder.extendedContainer.visibility = View.VISIBLE
                                        val symbols = details!!.symbols
                                        // Each visibility below is derived from the cached
                                        // details, so an item with no symbols, price or
                                        // description collapses those views and their dividers.
                                        val hasSymbols = !symbols.isEmpty()
                                        val hasPrice = details!!.price != null
                                        val hasDescription = details!!.description != null
                                        viewHolder.priceExtended.visibility = if (hasPrice) View.VISIBLE else View.GONE
                                        viewHolder.priceExtended.text = details!!.price
                                        viewHolder.symbols.visibility = if (hasSymbols) View.VISIBLE else View.GONE
                                        viewHolder.symbolsDivider.visibility = if (hasSymbols) View.VISIBLE else View.GONE
                                        // Recycle the symbol views of the previous binding before adding the new ones
                                        val symbolViewPool = categoryAdapter.symbolViewPool
                                        // Children are taken from last to first and pooled before
                                        // removeAllViews. Because the pool is later read from
                                        // index 0, with children A, B, C the next bind reuses C
                                        // first, then B, then A.
                                        for (i in viewHolder.symbols.childCount - 1 downTo 0) {
                                            symbolViewPool.recycledViews.add(viewHolder.symbols.getChildAt(i) as TextView)
                                        }
                                        viewHolder.symbols.removeAllViews()
                                        if (hasSymbols) {
                                            for (symbol in symbols) {
                                                val view: TextView
                                                // A new view is inflated only when the pool is
                                                // empty; it takes the small or normal symbol text
                                                // size and, when one was loaded, the catalog's
                                                // symbol font.
                                                if (symbolViewPool.recycledViews.isEmpty()) {
                                                    view = LayoutInflater.from(symbolViewPool.context).inflate(R.layout.item_furniture_symbol, viewHolder.symbols, false) as TalrerelTextView
                                                    if (categoryAdapter.smallLayout) {
                                                        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, symbolViewPool.context!!.resources.getDimensionPixelOffset(R.dimen.text_furniture_symbols_small).toFloat())
                                                    } else {
                                                        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, symbolViewPool.context!!.resources.getDimensionPixelOffset(R.dimen.text_furniture_symbols).toFloat())
                                                    }
                                                    val font = categoryAdapter.symbolsFont
                                                    if (font != null) {
                                                        view.setFont(font)
                                                    }
                                                } else {
                                                    // Pooled views keep the text size and font they were
                                                    // created with.
                                                    view = symbolViewPool.recycledViews.removeAt(0)
                                                }
                                                view.text = symbol
                                                viewHolder.symbols.addView(view)
                                            }
                                        }
                                        viewHolder.xValue.text = details!!.x
                                        viewHolder.yValue.text = details!!.y
                                        viewHolder.zValue.text = details!!.z
                                        viewHolder.maxLoadValue.text = details!!.maxLoad
                                        viewHolder.maxLoadTitle.text = details!!.maxLoadTitle
                                        viewHolder.description.visibility = if (hasDescription) View.VISIBLE else View.GONE
                                        viewHolder.description.text = details!!.description
                                        // The divider between price and description only makes
                                        // sense when both are shown.
                                        viewHolder.priceDescDivider.visibility = if (hasPrice && hasDescription) View.VISIBLE else View.GONE
                                        val priceLayout = viewHolder.priceExtended.layoutParams as RelativeLayout.LayoutParams
                                        val descriptionLayout = viewHolder.description.layoutParams as RelativeLayout.LayoutParams
                                        // Layout params persist across rebinds, so each case
                                        // clears the rule the other cases set: addRule with 0
                                        // removes that rule. When there is neither price nor
                                        // description, the rules from the previous binding stay as
                                        // they were.
                                        if (hasPrice && !hasDescription) {
                                            priceLayout.addRule(RelativeLayout.ALIGN_PARENT_END, 0)
                                            priceLayout.addRule(RelativeLayout.CENTER_HORIZONTAL)
                                        } else if (hasDescription && !hasPrice) {
                                            descriptionLayout.addRule(RelativeLayout.START_OF, 0)
                                            descriptionLayout.addRule(RelativeLayout.CENTER_HORIZONTAL)
                                        } else if (hasPrice && hasDescription) {
                                            priceLayout.addRule(RelativeLayout.CENTER_HORIZONTAL, 0)
                                            descriptionLayout.addRule(RelativeLayout.CENTER_HORIZONTAL, 0)
                                            // With both present, the description sits before the
                                            // divider and the price is aligned to the parent's
                                            // end.
                                            descriptionLayout.addRule(RelativeLayout.START_OF, R.id.item_furniture_description_divider)
                                            priceLayout.addRule(RelativeLayout.ALIGN_PARENT_END)
                                        }
                                    }
                                }
                            }
                            ChildType.CAPTURE -> {
                                val capture = child
                                // The capture's photo loader is created once with the main photo
                                // and reused on later binds until the cache is cleared.
                                if (photoHolder == null) {
                                    photoHolder = PhotoLoader()
                                    photoHolder!!.photoCallback = ItemPhotoLoader(this, capture.mainPhoto())
                                }
                                photoHolder!!.photoCallback!!.call(viewHolder.thumbnail)
                                viewHolder.label.text = capture.name()
                            }
                            else -> throw IllegalArgumentException("Unknown category child type")
                        }
                        if (categoryAdapter.selectionMode) {
                            // Selected positions are drawn fully opaque and all others at 0.3
                            // alpha, for both the thumbnail and the label.
                            val alpha = if (categoryAdapter.selectedPositions.contains(position)) 1.0f else 0.3f
                            viewHolder.thumbnail.alpha = alpha
                            viewHolder.label.alpha = alpha
                        }
                    }
                    ContentType.FOOTER_LINK -> {
                        viewHolder.label.text = content.text!!
                        viewHolder.button.text = content.buttonText!!
                        // A fresh LinkClickListener is set on every bind, built from this item's
                        // content.
                        viewHolder.button.setOnClickListener(LinkClickListener(this, content))
                    }
                    ContentType.FOOTER_TEXT -> viewHolder.label.text = content.text!!
                }
            }

            declareProperties()
        }

        /**
         * Returns a holder whose views are all unassigned.
         */
        override fun createEmptyViewHolderInternal(adapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>, itemView: View): eu.davidea.viewholders.FlexibleViewHolder {
            return CategoryChildViewHolder(itemView, adapter)
        }

        /**
         * Changes the freshly inflated view tree before building the holder, because the holder
         * constructor looks up ids that only exist after these insertions. The extended and
         * bookmark flags used here must match the ones the constructor and binding read.
         */
        override fun createViewHolderInternal(adapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>, itemView: View): eu.davidea.viewholders.FlexibleViewHolder {
            val categoryAdapter = this@CategoryChildAdapter
            val content = content() as ItemContent?
            val contentType = content!!.contentType
            when (contentType) {
                ContentType.CATEGORY_CHILD -> {
                    run {
                        val childType = content.child!!.type()
                        if (TalrerelApplication.newUiEnabled) {
                            // In the new UI, child cells are clipped to a rounded outline whose
                            // radius comes from the cells_rounding dimension.
                            val defaultRounding = categoryAdapter.getContext2().resources.getDimensionPixelOffset(R.dimen.cells_rounding)
                            itemView.outlineProvider = RoundedOutlineProvider(defaultRounding.toFloat())
                            itemView.clipToOutline = true
                        }
                        when (childType) {
                            ChildType.FURNITURE -> {
                                val mainLayout = itemView.findViewById<RelativeLayout>(R.id.item_furniture_main_view)
                                val basicLayout = mainLayout.findViewById<RelativeLayout>(R.id.item_furniture_basic_view)
                                // Sub-layouts are inserted right after the basic view. For
                                // example, with the basic view at index 2, the details go to index
                                // 3 and the buttons to index 4; without details the buttons take
                                // index 3.
                                var inflateIndex = mainLayout.indexOfChild(basicLayout) + 1
                                if (extendedCells) {
                                    mainLayout.addView(getInflater(itemView).inflate(R.layout.item_furniture_details, mainLayout, false), inflateIndex, RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
                                        addRule(RelativeLayout.ALIGN_PARENT_END)
                                    })
                                    inflateIndex++
                                }
                                val background = itemView.findViewById<View>(R.id.item_furniture_background)
                                val backgroundLayout = background.layoutParams as RelativeLayout.LayoutParams
                                // The photo background is anchored above the buttons bar when one
                                // is added, and otherwise above the catalog footer.
                                if (showBookmarks) {
                                    backgroundLayout.addRule(RelativeLayout.ABOVE, if (TalrerelApplication.newUiEnabled) R.id.item_furniture_catalog_footer else R.id.item_furniture_buttons)
                                    val buttons = getInflater(itemView).inflate(if (TalrerelApplication.newUiEnabled) R.layout.item_furniture_buttons_new_ui else R.layout.item_furniture_buttons, mainLayout, false)
                                    // In the new UI the buttons span the full width at the top; in
                                    // the old UI they are centred above the catalog footer.
                                    val buttonsLayout = RelativeLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT
                                    ).apply {
                                        if (TalrerelApplication.newUiEnabled) {
                                            addRule(RelativeLayout.ALIGN_PARENT_START)
                                            addRule(RelativeLayout.ALIGN_PARENT_END)
                                            addRule(RelativeLayout.ALIGN_PARENT_TOP)
                                        } else {
                                            addRule(RelativeLayout.CENTER_HORIZONTAL)
                                            addRule(RelativeLayout.ABOVE, R.id.item_furniture_catalog_footer)
                                        }
                                    }
                                    mainLayout.addView(buttons, inflateIndex, buttonsLayout)
                                } else {
                                    backgroundLayout.addRule(RelativeLayout.ABOVE, R.id.item_furniture_catalog_footer)
                                }
                                val basicViewLayout = basicLayout.layoutParams as RelativeLayout.LayoutParams
                                // The basic view ends where the details begin; in the old UI
                                // without details, it ends where the buttons begin.
                                if (extendedCells) {
                                    basicViewLayout.addRule(RelativeLayout.START_OF, R.id.item_furniture_details)
                                } else if (showBookmarks && !TalrerelApplication.newUiEnabled) {
                                    basicViewLayout.addRule(RelativeLayout.START_OF, R.id.item_furniture_buttons)
                                }
                            }
                            ChildType.CAPTURE -> Unit
                            else -> throw IllegalArgumentException("Unknown category child type")
                        }
                        // Captures need no structural changes and go straight to the holder with
                        // their child type.
                        return CategoryChildViewHolder(itemView, contentType, childType, adapter)
                    }
                }
                ContentType.FOOTER_LINK, ContentType.FOOTER_TEXT -> return CategoryChildViewHolder(itemView, contentType, null, adapter)
                else -> throw IllegalArgumentException("Unknown category child content type")
            }
        }

        /**
         * Furniture uses item_furniture_base and captures use item_categorychild_basic; footers
         * use their own layouts. Any other child type throws.
         */
        override fun getLayoutResInternal(): Int {
            val content = content() as ItemContent?
            return when (content!!.contentType) {
                ContentType.CATEGORY_CHILD -> {
                    val child = content.child!!
                    when (child.type()) {
                        ChildType.FURNITURE -> return R.layout.item_furniture_base
                        ChildType.CAPTURE -> return R.layout.item_categorychild_basic
                        else -> {}
                    }
                    throw IllegalArgumentException("Unsupported child type : ${content.child!!.type()}")
                }
                ContentType.FOOTER_LINK -> R.layout.utils_list_footer_button
                ContentType.FOOTER_TEXT -> R.layout.utils_list_footer_text
            }
        }

        /**
         * The child is dereferenced with !!, so this may only be called for CATEGORY_CHILD
         * content; the adapter's callers only reach it inside that case.
         */
        fun isVisualizable(): Boolean {
            val item = content() as ItemContent?
            val child = item!!.child!!
            return when (child.type()) {
                // In the small layout all furniture is visualizable; in the normal layout only
                // furniture without a datasheet is.
                ChildType.FURNITURE -> smallLayout || !(child as Furniture).hasDatasheet()
                ChildType.CAPTURE -> true
                else -> throw IllegalArgumentException("Unknown child category type")
            }
        }

        /**
         * The inflater is stored on the adapter, not on the item, so every item shares the one
         * created from the first view's context.
         */
        fun getInflater(view: View): LayoutInflater {
            if (!::internalInflater.isInitialized) {
                internalInflater = LayoutInflater.from(view.context)
            }
            return internalInflater
        }
    }

    /**
     * Carries either a category child or footer text. Unused fields default to null, and the
     * constructors of CategoryChildItem decide which ones are filled.
     */
    inner class ItemContent(val contentType: ContentType, val text: String? = null,
        val buttonText: String? = null, val link: String? = null,
        val child: CategoryChild? = null) : Comparable<ItemContent>, Serializable {
        /**
         * Orders first by ContentType ordinal, then children by their own comparison and footers
         * by text. For example, a FOOTER_TEXT always sorts after any CATEGORY_CHILD.
         */
        override fun compareTo(other: ItemContent): Int {
            var result = contentType.ordinal.compareTo(other.contentType.ordinal)
            if (result == 0) {
                when (contentType) {
                    ContentType.CATEGORY_CHILD -> result = child!!.compareTo(other.child)
                    ContentType.FOOTER_LINK, ContentType.FOOTER_TEXT -> result = text!!.compareTo(other.text!!)
                }
            }
            return result
        }

        /**
         * Equality uses only the content type and the child. Two footers of the same type both
         * have a null child, so they are equal whatever their text.
         */
        override fun equals(other: Any?): Boolean {
            if (other !is ItemContent) {
                return false
            }
            return if (other.contentType != contentType) {
                false
            } else other.child == child
        }

        /**
         * Hashes the same two fields that equals compares, so equal contents always have equal
         * hash codes.
         */
        override fun hashCode(): Int {
            var hashCode = 0
            hashCode = CommonUtils.combineHash(hashCode, contentType)
            hashCode = CommonUtils.combineHash(hashCode, child)
            return hashCode
        }
    }

    companion object {
        @JvmField
        val PHOTO_OPTIONS: MutableMap<ScalePolicy, com.bumptech.glide.request.RequestOptions> = LinkedHashMap()

        init {
            for (scalePolicy in ScalePolicy.values()) {
                // Each policy's base options are scaled by ResourceHelper.memoryScale and get the
                // no-photo placeholder and the error drawable.
                val glideRequestOptions = getRequestOptions(scalePolicy)
                    .sizeMultiplier(ResourceHelper.memoryScale)
                    .placeholder(R.drawable.placeholder_no_photo)
                    .error(R.drawable.placeholder_photo_error)
                PHOTO_OPTIONS[scalePolicy] = glideRequestOptions
            }
        }
    }

    init {
        // The fragment is held only through a WeakReference, so the adapter does not keep it
        // reachable on its own.
        this.fragmentRef = WeakReference(fragment)
        // Tablets always count as wide; phones only in landscape and with the normal layout
        val isLandscape = if (fragment.isTablet) {
            true
        } else {
            !smallLayout && fragment.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        }
        // The symbols font is fetched through DocumentFiles.getOrDownload. An IOException is
        // reported silently through errorHandler and leaves symbolsFont null, so symbol views keep
        // their layout's font.
        if (catalog != null) {
            try {
                val symbolsFontDocument: Document? = catalog.symbolsFont()
                this.symbolsFont = if (symbolsFontDocument != null) DocumentFiles.getOrDownload(symbolsFontDocument, true) else null
            } catch (e: IOException) {
                errorHandler.showError(CrashReport.ErrorReport(CrashReport.ReportType.SILENT, e))
                this.symbolsFont = null
            }
        }

        // Extended cells need a wide screen, a catalog and the catalog's own extendedCells setting
        // all at once.
        this.extendedCells = isLandscape && catalog != null && catalog.extendedCells()
        if (extendedCells) {
            // Each initial is the first character of the catalog's dimension name, uppercased with
            // the default locale: a name such as "width" gives "W". An empty name would make
            // substring throw.
            xDimensionInitial = catalog!!.xDimensionName().substring(0, 1).uppercase(Locale.getDefault())
            yDimensionInitial = catalog.yDimensionName().substring(0, 1).uppercase(Locale.getDefault())
            zDimensionInitial = catalog.zDimensionName().substring(0, 1).uppercase(Locale.getDefault())
        } else {
            // All three initials must be assigned because the fields are vals; without extended
            // cells they are never displayed.
            zDimensionInitial = ""
            yDimensionInitial = ""
            xDimensionInitial = ""
        }
    }
}
