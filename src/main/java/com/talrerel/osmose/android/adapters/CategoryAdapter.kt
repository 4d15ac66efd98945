/*
 * Shows categories in a list as items and section headers, with the layout, height, background and
 * image behaviour chosen by the CellStyle and HeaderStyle enums. On each bind, an item or header
 * calls resolveState, which builds a CellState once and stores it on that item. The CellState
 * holds an image binder, either a placeholder setter or a photo loader, and later binds simply run
 * that binder on the image view. The companion object builds one set of Glide request options per
 * ScalePolicy when it loads, and keeps a photo style per catalog id in a map that every adapter
 * instance shares. Clicking a category with no children notifies every registered
 * CategoryListener.
 */
package com.talrerel.osmose.android.adapters

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.data.cached.DataLayerManager
import app.documents.files.DocumentFiles
import app.common.ScalePolicy
import app.listener.CategoryListener
import app.catalog.actions.ResourceHelper
import app.catalog.actions.RoundedOutlineProvider
import app.adapter.BaseItemAdapter
import recycler.expand.ExpandableViewHolder
import d.a.a.a.b.o2.listitem.ContentListItem
import d.a.a.a.b.o2.listitem.SimpleContentItem
import d.a.a.a.b.o2.listitem.SortableItem
import app.configurator3.getRequestOptions
import com.talrerel.osmose.android.TalrerelApplication
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.android.util.views.TalrerelTextView
import com.talrerel.osmose.core.model.objects.server.Category
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import com.bumptech.glide.request.RequestOptions
import eu.davidea.viewholders.FlexibleViewHolder
import java.lang.ref.WeakReference

class CategoryAdapter(
    context: Fragment,
    val defaultCellStyle: CellStyle,
    val headerStyle: HeaderStyle,
    val mPhotoStyle: ScalePolicy,
    private val randomAssets: List<String>
) : BaseItemAdapter<SortableItem<Category, out FlexibleViewHolder>>() {
    /**
     * A set, so registering the same listener twice still gives a single callback per click.
     */
    val categoryListeners = HashSet<CategoryListener>()
    /**
     * Items read this on every layout lookup, view holder creation and bind, so a new value
     * affects layout and height at once. Image binders that were already built stay as they are.
     */
    var cellStyle: CellStyle = defaultCellStyle

    init {
        // A weak reference keeps the adapter from holding the fragment in memory after the
        // fragment is gone.
        fragmentRef = WeakReference(context)
        setDisplayHeadersAtStartUp(true)
        // The cache lives in the companion object, so this also clears catalog photo styles cached
        // by any other CategoryAdapter that is still alive.
        photoStyleCache.clear()
    }

    /**
     * Only leaf categories, those with an empty child list, reach the listeners. The method
     * returns false whether or not any listener was called.
     */
    override fun onOtherItemClick(item: SortableItem<Category, out FlexibleViewHolder>, position: Int): Boolean {
        if (item.content().categoryChildren().isEmpty()) {
            for (observer in categoryListeners) {
                observer.onCategoryClicked(item.content(), position)
            }
        }
        return false
    }

    /** Render state cached on a category item, so that it is computed only once.  */
    class CellState {
        /**
         * This stays null when the cell was resolved without a photo. Otherwise it is a
         * PlaceholderImageSetter or a CategoryPhotoLoader.
         */
        var imageBinder: ((TalrerelImageView) -> Unit)? = null
    }

    /**
     * Lets resolveState build and cache state the same way for list items and for headers.
     */
    interface StatefulCategory {
        fun setState(state: CellState)
        fun state(): CellState?
        fun category(): Category
    }

    /** Displays a list item for the given category.  */
    inner class CategoryItem : ContentListItem<Category, CategoryViewHolder, CategoryHeader>, StatefulCategory {
        constructor(isFooter: Boolean, height: Int) : super(isFooter, height) {}
        constructor(category: Category, header: CategoryHeader?) : super(category, header) {}

        override fun setState(state: CellState) {
            this.state = state
        }

        override fun state() = state

        override fun category(): Category = content()

        private var state: CellState? = null
        /**
         * BASIC, SMALL and TINY_PHOTO share one layout. They differ only by the height, line count
         * and flags set in CellStyle.
         */
        override fun getLayoutResInternal() = when(cellStyle) {
                CellStyle.BASIC, CellStyle.SMALL, CellStyle.TINY_PHOTO -> R.layout.item_category
                CellStyle.NO_PHOTO -> R.layout.item_category_no_photo
                CellStyle.TINY_SIDE_PHOTO -> R.layout.item_category_side_photo
            }

        override fun bindViewHolderInternal(
            adapter: FlexibleAdapter<*>,
            holder: CategoryViewHolder,
            position: Int,
            payloads: List<*>
        ) {
            // Passing the style's hasPhoto means a photo style always gets a non-null imageBinder,
            // even if the state was first cached without a photo.
            val cellState = resolveState(this@CategoryAdapter, this, position, false, cellStyle.hasPhoto)
            holder.nameView!!.text = content().name
            // The first three styles use -1 here; the tiny styles force two lines.
            holder.nameView.minLines = cellStyle.minLines
            holder.subtitleView?.apply {
                val subtitle = content().subtitle
                // The subtitle is shown only when it is non-null, non-empty and the style allows
                // it. Otherwise it is set to GONE, so a recycled view does not keep an old
                // subtitle.
                if (subtitle != null && subtitle.isNotEmpty() && cellStyle.hasSubtitle) {
                    visibility = View.VISIBLE
                    text = subtitle
                } else {
                    visibility = View.GONE
                }
            }
            holder.textContainer?.apply {
                // The background is cleared when the style has none, because the view may be
                // recycled from a cell that had one. TINY_PHOTO is the only style that takes this
                // branch.
                if (cellStyle.hasBackground) {
                    setBackgroundResource(cellStyle.backgroundColor)
                } else {
                    background = null
                }
            }
            if (cellStyle.hasPhoto) {
                cellState.imageBinder!!.invoke(holder.imageView!!)
            }
        }

        /**
         * Unlike createViewHolderInternal, this does not set the height, rounding or font.
         */
        override fun createEmptyViewHolderInternal(adapter: FlexibleAdapter<*>, itemView: View): CategoryViewHolder {
            return CategoryViewHolder(itemView, adapter)
        }

        override fun createViewHolderInternal(adapter: FlexibleAdapter<*>, itemView: View): CategoryViewHolder {
            // The height is fixed when the view is created, so a cellStyle change reaches only
            // newly created views.
            itemView.layoutParams.height = itemView.resources.getDimensionPixelOffset(cellStyle.heightDimen)
            if (TalrerelApplication.newUiEnabled) {
                // The new UI clips the cell to rounded corners and swaps the selection drawable
                // when the layout has one.
                val radius = itemView.resources.getDimensionPixelOffset(R.dimen.cells_rounding)
                itemView.outlineProvider = RoundedOutlineProvider(radius.toFloat())
                itemView.clipToOutline = true
                val selectionView = itemView.findViewById<ImageView>(R.id.item_selection)
                if (selectionView != null) {
                    selectionView.setImageResource(R.drawable.item_selector_new_ui)
                }
            }
            val holder = CategoryViewHolder(itemView, adapter)
            // The font resource is chosen at creation time and is not applied again on bind.
            val font = itemView.resources.getString(
                if (TalrerelApplication.newUiEnabled) R.string.font_title_bold
                else R.string.font_title
            )
            holder.nameView?.setFont(font)

            return holder
        }
    }

    /** Displays a header for the given category.  */
    inner class CategoryHeader(category: Category) : SimpleContentItem<Category, CategoryViewHolder>(category), StatefulCategory {
        /**
         * This is cached by resolveState on the first bind and reused afterwards.
         */
        private var state: CellState? = null
        override fun setState(state: CellState) {
            this.state = state
        }

        override fun state() = state

        override fun category(): Category = content()

        /**
         * Only WITH_PHOTO uses a layout that binds an image.
         */
        override fun getLayoutRes() = when(headerStyle) {
                HeaderStyle.SIMPLE -> R.layout.item_category_header
                HeaderStyle.WITH_PHOTO -> R.layout.item_category_header_withphoto
            }

        override fun bindViewHolder(
            adapter: FlexibleAdapter<IFlexible<out RecyclerView.ViewHolder>>,
            holder: CategoryViewHolder,
            position: Int,
            payloads: MutableList<Any>
        ) {
            val h = holder
            // For headers isHeader is true, so images are never requested in small mode.
            val cellState = resolveState(this@CategoryAdapter, this, position, true, headerStyle.hasPhoto)

            // Bind name.
            h.nameView?.text = content().name

            // Bind image.
            if (headerStyle.hasPhoto) {
                // When hasPhoto is true, resolveState guarantees imageBinder is set.
                cellState.imageBinder!!.invoke(h.imageView!!)
            }
        }

        override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<out RecyclerView.ViewHolder>>): CategoryViewHolder {
            return CategoryViewHolder(view, adapter)
        }
    }

    /**
     * The views are nullable because each layout contains a different subset. When the layout has
     * no text container, textContainer falls back to the whole item view, so the background covers
     * the entire cell.
     */
    class CategoryViewHolder(itemView: View, adapter: FlexibleAdapter<*>) : ExpandableViewHolder(itemView, adapter) {
        val nameView: TalrerelTextView? = itemView.findViewById(R.id.item_category_name)
        val subtitleView: TextView? = itemView.findViewById(R.id.item_category_subtitle)
        val imageView: TalrerelImageView? = itemView.findViewById(R.id.item_category_background)
        var textContainer: View? = itemView.findViewById(R.id.item_category_text_container) ?: itemView
    }

    /**
     * Each style bundles a height dimension, a minimum line count, background use and colour,
     * photo use and subtitle use.
     */
    enum class CellStyle(
        @DimenRes internal val heightDimen: Int,
        internal val minLines: Int,
        internal val hasBackground: Boolean,
        @ColorRes internal val backgroundColor: Int,
        internal val hasPhoto: Boolean,
        internal val hasSubtitle: Boolean,
    ) {
        BASIC(R.dimen.category_recyclers_item_height, -1, true, R.color.item_background, true, true),
        SMALL(R.dimen.category_recyclers_small_item_height, -1, true, R.color.item_background, true, true),
        NO_PHOTO(R.dimen.category_recyclers_no_photo_item_height, -1, true, R.color.item_background, false, true),
        /**
         * The tiny styles hide the subtitle and use two minimum lines. Only TINY_PHOTO has no
         * background, which also makes its images load in non-small mode.
         */
        TINY_PHOTO(R.dimen.category_recyclers_tiny_item_height, 2, false, R.color.item_background, true, false),
        TINY_SIDE_PHOTO(R.dimen.category_recyclers_side_photo_item_height, 2, true, R.color.grey_200, true, false),
    }

    enum class HeaderStyle(internal val hasPhoto: Boolean) {
        SIMPLE(false),
        WITH_PHOTO(true)
    }

    /**
     * Used when a cell wants a photo but no image source could be resolved.
     */
    private class PlaceholderImageSetter(private val adapter: CategoryAdapter, private val isSmall: Boolean) : (TalrerelImageView) -> Unit {
        override fun invoke(imageView: TalrerelImageView) {
            // Render placeholder.
            val photoSRC = PhotoSRC()
                .smallMode(isSmall)
            if (TalrerelApplication.newUiEnabled) {
                // Under the new UI, the new-UI placeholder and grey background are added to the
                // same request before it is loaded.
                photoSRC
                    .placeholderResource(R.drawable.gris_clair_empty_img_new_ui,)
                    .backgroundColor(R.color.icon_grey)
            }
            photoSRC
                .downloadFromInternetIfNeeded(imageView)
                .into(imageView)
            // Tags the view as handled by this renderer.
            imageView.setTag(R.id.renderer_handled, true)
        }
    }

    /**
     * Loads the resolved source with the Glide options for its style. The style must be non-null
     * here.
     */
    private class CategoryPhotoLoader(
        private val adapter: CategoryAdapter,
        private val source: String,
        private val style: ScalePolicy?,
        private val isSmall: Boolean
    )  : (TalrerelImageView) -> Unit {
        override fun invoke(imageView: TalrerelImageView) {
            // getGlideOption returns non-null for every ScalePolicy, because the companion init
            // fills in all of them.
            val photoSRC = PhotoSRC()
                .requestOptions(getGlideOption(style!!)!!)
                .frominternetUrl(source)
                .smallMode(isSmall)

            if (TalrerelApplication.newUiEnabled) {
                photoSRC
                    .placeholderResource(R.drawable.gris_clair_empty_img_new_ui,)
                    .backgroundColor(R.color.icon_grey)
            }
            photoSRC.into(imageView)
            imageView.setTag(R.id.renderer_handled, true)
        }
    }

    companion object {
        @SuppressLint("UseSparseArrays")
        private val photoStyleCache = HashMap<Long, ScalePolicy>()
        /**
         * Built once, in the companion init below.
         */
        private val GLIDE_OPTIONS: HashMap<ScalePolicy, RequestOptions> = HashMap()
        fun getGlideOption(scalePolicy: ScalePolicy): RequestOptions? {
            return GLIDE_OPTIONS[scalePolicy]
        }

        private fun resolveState(
            adapter: CategoryAdapter,
            item: StatefulCategory,
            position: Int,
            isHeader: Boolean,
            hasPhoto: Boolean
        ): CellState {
            // The first bind of an item builds its CellState and stores it on the item, so later
            // binds and rebinds reuse the same image binder. Style changes made after that are not
            // picked up by an already cached item, except that a state built without a photo is
            // rebuilt once a photo is requested.
            var cellState = item.state()
            // The state is rebuilt when it is missing, or when a photo is now wanted but the
            // cached state has no binder.
            if (cellState == null || (hasPhoto && cellState.imageBinder == null)) {
                cellState = CellState()
                // Example: a BASIC item gives true and a TINY_PHOTO item gives false, while a
                // header always gives false.
                val small = !isHeader && adapter.cellStyle.hasBackground
                var imageSrc: String? = null
                if (hasPhoto) {
                    // Prepare state with photo data.
                    val category = item.category()
                    val photo = category.photo()
                    if (photo != null) {
                        // A photo with an empty URL leaves imageSrc null, so it gets the
                        // placeholder and not a random asset.
                        if (photo.url().isNotEmpty()) {
                            imageSrc = DocumentFiles.localPath(photo.asDocument())
                        }
                    } else if (adapter.randomAssets.isNotEmpty()) {
                        // Example: with 3 assets, position 7 uses index 1. The choice depends only
                        // on position, so it is stable across binds.
                        val path = "randomcategories/" + adapter.randomAssets[position % adapter.randomAssets.size]
                        imageSrc = "file:///android_asset/$path"
                    }

                    if (imageSrc == null) {
                        cellState.imageBinder = PlaceholderImageSetter(adapter, small)
                    } else {
                        var scalePolicy: ScalePolicy? = adapter.mPhotoStyle
                        // PARENT_POLICY is replaced by the photo style of the category's catalog.
                        // The catalog is looked up through DataLayerManager once, then cached by
                        // catalog id.
                        if (scalePolicy === ScalePolicy.PARENT_POLICY) {
                            if (photoStyleCache.containsKey(category.catalog()!!.id)) {
                                scalePolicy = photoStyleCache[category.catalog()!!.id]
                            } else {
                                val catalog = DataLayerManager.instance!!.catalogs.catalogForCategory(category.id())
                                scalePolicy = catalog!!.categoryPhotoStyle()
                                photoStyleCache[category.catalog()!!.id] = scalePolicy!!
                            }
                        }
                        cellState.imageBinder = CategoryPhotoLoader(adapter, imageSrc, scalePolicy, small)
                    }
                } else {
                    // Without a photo the binder stays null; the bind methods do not call it in
                    // that case.
                    cellState.imageBinder = null
                }
                // Storing the state on the item is what makes later binds skip this whole block.
                item.setState(cellState)
            }
            return cellState
        }

        init {
            // Every ScalePolicy gets its own options, scaled by ResourceHelper.memoryScale and
            // given shared placeholder and error drawables.
            for (scalePolicy in ScalePolicy.values()) {
                GLIDE_OPTIONS[scalePolicy] = scalePolicy.getRequestOptions()
                    .sizeMultiplier(ResourceHelper.memoryScale)
                    .placeholder(R.drawable.placeholder_no_photo)
                    .error(R.drawable.placeholder_photo_error)
            }
        }
    }


}
