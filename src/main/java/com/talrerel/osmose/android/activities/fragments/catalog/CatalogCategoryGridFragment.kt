/*
 * Shows the categories of one catalog item, read from the fragment arguments, as a grid in a
 * RecyclerView. onAttach fetches the catalog controller, and onCreate builds a CategoryAdapter
 * styled from the item's display mode, a layout flag and the catalog's photo style. onCreateView
 * then sets the column count from the controller's display mode. setFilters loads the matching
 * categories from the categories data layer into the adapter through a collector. The fragment
 * registers itself as the adapter's category listener and the recycler's data listener. When its
 * view is destroyed it saves the first visible position into the catalog item, and the next
 * onDataChanged reads that position back and clears it.
 */
package com.talrerel.osmose.android.activities.fragments.catalog

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.configurator3.getPhotoStyle
import com.talrerel.osmose.android.TalrerelApplication
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import app.catalog.child.mappers.CategorySubscription as CategoryCollector
import app.catalog.child.mappers.ItemPositionSetter
import app.catalog.child.mappers.RecyclerViewGetter
import app.catalog.child.mappers.RecyclerViewProvider
import app.catalog.child.mappers.ScrollToTopAction
import com.talrerel.osmose.android.adapters.CategoryAdapter
import app.catalog.view.CatalogView as CatalogController
import app.listener.CategoryListener
import com.talrerel.osmose.android.jcbordelet.R
import app.parameters.AppParameters
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import app.catalog.actions.AnimationBuilder
import app.catalog.actions.AnimationMode
import app.catalog.actions.AnimationType
import app.adapter.BaseItemAdapter
import app.adapter.FirstVisiblePositionAction
import androidx.recyclerview.widget.GridLayoutManager
import app.adapter.RecyclerBuilder
import app.adapter.ScrollToPositionAction
import app.showcase.BaseContent
import d.a.a.a.b.o2.listitem.SortableItem
import eu.davidea.viewholders.FlexibleViewHolder
import app.showcase.FadeController
import app.controller2.AppController
import app.controller2.AppImplementation
import app.crash.report.CrashReport
import app.data.cached.DataLayerManager
import app.datalayer.cached.CategoryData
import com.talrerel.osmose.core.model.objects.server.Category
import app.common.ScalePolicy
import java.io.IOException
import java.util.Collections

/**
 * Serves as both the click listener of its own adapter (registered in onCreate) and the data
 * listener of its recycler (registered in onCreateView), so clicks and data changes both return
 * here.
 */
class CatalogCategoryGridFragment : BaseFragment<CatalogCategoryGridFragment.CategoryViewHolder>(),
    CategoryListener, BaseItemAdapter.DataListener {
    /**
     * Items adapted by RecyclerView.
     */
    var categoryAdapter: CategoryAdapter? = null

    /**
     * Navigation controller.
     */
    var catalogController: CatalogController? = null

    /**
     * Catalog item to display.
     */
    private var catalogItem: CatalogItem? = null

    /**
     * Whether a load error must be shown once the fragment starts.
     */
    private var pendingReload = false

    /**
     * Forwards the click with the current catalog item and ignores the position; both catalogItem
     * and catalogController must be set, so a call after onDetach throws.
     */
    override fun onCategoryClicked(category: Category, position: Int) {
        catalogController!!.showCategory(catalogItem!!, category)
    }

    override fun createViewHolder(root: View): CategoryViewHolder {
        return CategoryViewHolder(root)
    }

    override fun showNavigationHelp() {
        // Help is requested only when all three checks hold: the item lists plain CATEGORIES, the
        // controller is not in HOME mode, and the screen flag for this key is set. The value
        // returned by isKeyHandled is not used.
        if (catalogItem!!.itemType === CatalogItem.ItemType.CATEGORIES
            && catalogController!!.displayMode !== CatalogController.CatalogDisplayMode.HOME
            && AppParameters.isScreenDisplayed(
                requireContext(),
                "CATALOG_SCREEN_CATEGORY_ID"
            )
        ) {
            controller!!.isKeyHandled("CATALOG_SCREEN_CATEGORY_ID")
        }
    }

    /**
     * Runs when the recycler reports a data change; restores a position saved by onDestroyView, if
     * any.
     */
    override fun onDataChanged() {
        withView {
            val catalogItem = catalogItem
            val adapter = categoryAdapter!!
            val recycler = this.recycler
            var position: Int? = null
            if (catalogItem != null) {
                position = catalogItem.displayPosition
                // Clearing the position makes the restore happen once, so later data changes do
                // not jump back to it.
                catalogItem.displayPosition = null
            }
            val recyclerProvider = RecyclerViewProvider(recycler)
            // When a saved position exists, its scroll action is queued before the scroll-to-top
            // action, which is queued on every call.
            if (position != null) {
                withView(
                    ScrollToPositionAction(
                        position, this@CatalogCategoryGridFragment, adapter, recyclerProvider
                    )
                )
            }
            withView(ScrollToTopAction(recycler))
        }
    }

    /**
     * The vararg sections are not read; the categories to load depend only on the catalog item.
     */
    override fun setFilters(vararg refreshables: AppImplementation.MenuSection) {
        withView {
            val adapter = categoryAdapter!!
            // Nothing loads while the adapter is not empty; pendingReload is left
            // unchanged in that case.
            if (!adapter.isEmpty()) return@withView

            loadingView.showIfEmpty(adapter)
            pendingReload = false
            // A null category means the catalog's top level is wanted; catalogItem.catalog must
            // then be non-null.
            val wantRootCategories = catalogItem!!.category == null

            // Load data
            val displayMode = catalogItem!!.displayMode
            val cacheSystem =
                DataLayerManager.instance!!.getDataLayer(DataLayerManager.DataLayerType.CATEGORIES) as CategoryData
            val wantMainCategories =
                catalogItem!!.itemType === CatalogItem.ItemType.MAIN_CATEGORIES
            // MAIN_CATEGORIES wins over everything else: for that type getRootCategories is used
            // even when a category is set; otherwise a null category picks the catalog's root
            // categories, and any other category picks its children.
            var categoriesRequest = if (wantMainCategories) {
                cacheSystem.getRootCategories()
            } else if (wantRootCategories) {
                cacheSystem.getCatalogRootCategories(catalogItem!!.catalog!!)
            } else {
                cacheSystem.getChildCategories(catalogItem!!.category!!)
            }
            // This display mode also requests the children of each category
            if (displayMode == CatalogItem.DisplayMode.SPRINGBOARD) {
                categoriesRequest = cacheSystem.withChildren(categoriesRequest)
            }

            // Fill adapter
            val categories = ArrayList<SortableItem<Category, out FlexibleViewHolder>>()
            // Starts empty for each load and is passed to the collector along with the categories
            // list it fills.
            val loadedImageIds = HashSet<Category>()

            // The collector receives this fragment, the view holder, the pending request and the
            // two collections; replaceWith registers it under the single CATEGORIES key.
            viewHelper.replaceWith(
                CategoryListKind.CATEGORIES,
                CategoryCollector(
                    this@CatalogCategoryGridFragment, this, categoriesRequest, categories,
                    loadedImageIds
                )
            )
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Resolves the catalog controller from the host's tab for targetedController; onCreate and
        // onCreateView read its display mode, so this must run first, as Android's
        // attach-before-create order ensures.
        catalogController = controller!!.getTab(
            targetedController!!
        ) as CatalogController ?: throw ClassCastException(
            requireActivity().localClassName + " must implement " + "CatalogController"
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        // The companion list is filled only on the first onCreate in the process; if listing the
        // asset folder throws, the error is reported silently and the list stays empty but
        // non-null, so it is not retried.
        if (randomCategories == null) {
            randomCategories = ArrayList<String>()
            try {
                Collections.addAll<String>(
                    (randomCategories as ArrayList<String>?)!!,
                    *(requireContext().assets.list("randomcategories")!!)
                )
            } catch (e: IOException) {
                CrashReport.ErrorReport(CrashReport.ReportType.SILENT, e).report()
            }
        }
        super.onCreate(savedInstanceState)
        // Without arguments catalogItem stays null and the next statement throws, so the fragment
        // must be created with a CatalogItem under this key.
        if (arguments != null) {
            catalogItem =
                requireArguments().getSerializable("CATALOG_ITEM_KEY") as CatalogItem
        }

        // The catalog's photo style is looked up for the current category, which is null at the
        // catalog root; an item without a catalog uses PARENT_POLICY.
        val scalePolicy = if (catalogItem!!.catalog != null) catalogItem!!.catalog!!.getPhotoStyle(
            catalogItem!!.category
        ) else ScalePolicy.PARENT_POLICY

        val alternativeLayout =
            resources.getBoolean(R.bool.use_alternative_springboard)
        val headerStyle: CategoryAdapter.HeaderStyle =
            if (alternativeLayout) CategoryAdapter.HeaderStyle.WITH_PHOTO else CategoryAdapter.HeaderStyle.SIMPLE
        // For example, a SPRINGBOARD item with the alternative layout flag set gets
        // TINY_SIDE_PHOTO cells and WITH_PHOTO headers, while a non-springboard item shown in
        // VISUALIZATION mode gets SMALL cells.
        val cellStyle: CategoryAdapter.CellStyle =
            if (catalogItem!!.displayMode === CatalogItem.DisplayMode.SPRINGBOARD) {
                if (alternativeLayout) CategoryAdapter.CellStyle.TINY_SIDE_PHOTO else CategoryAdapter.CellStyle.TINY_PHOTO
            } else {
                if (catalogController!!.displayMode === CatalogController.CatalogDisplayMode.VISUALIZATION) CategoryAdapter.CellStyle.SMALL
                else CategoryAdapter.CellStyle.BASIC
            }
        categoryAdapter = CategoryAdapter(
            this, cellStyle, headerStyle, scalePolicy,
            randomCategories!!
        )
        // Without this registration onCategoryClicked would never be called.
        categoryAdapter!!.categoryListeners.add(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_categories, container, false)
        super.setupViewHolder(view, savedInstanceState)
        withView {

            // List empty view
            val emptyView = view.findViewById<TextView>(android.R.id.empty)
            // The empty text tells apart a missing catalog (MAIN_CATEGORIES) from a category with
            // no content.
            emptyView.setText(
                this@CatalogCategoryGridFragment.getString(
                    if (catalogItem!!.itemType === CatalogItem.ItemType.MAIN_CATEGORIES) R.string.no_catalog
                    else R.string.no_category_content
                )
            )

            // Configure grid view
            val columnMargin = this.resources.getDimensionPixelOffset(
                    if (TalrerelApplication.newUiEnabled) R.dimen.category_recyclers_itemsmargin_new_ui
                    else R.dimen.category_recyclers_itemsmargin)
            val recyclerView = this.recycler
            val adapter = categoryAdapter!!
            // Orientation 1 is RecyclerView.VERTICAL; the span count of 1 is replaced by
            // setSpanCount below.
            val layoutManager = GridLayoutManager(recyclerView.context, 1, 1, false)
            val isSpringboard = catalogItem!!.displayMode === CatalogItem.DisplayMode.SPRINGBOARD
            // An active search forces the FULLSCREEN column counts whatever mode the controller is
            // in.
            val displayModeForColumns: CatalogController.CatalogDisplayMode =
                if (catalogController!!.searchState.getSearch().isActivated) CatalogController.CatalogDisplayMode.FULLSCREEN
                else catalogController!!.displayMode
            val resources = this@CatalogCategoryGridFragment.resources
            val columnResId: Int
            // Each mode has a springboard and a plain resource; HOME and any other unlisted mode
            // fall back to the fullscreen ones. For example, INDRAWER with a springboard item
            // reads category_recyclers_springboard_indrawer_columns.
            columnResId = when (displayModeForColumns) {
                CatalogController.CatalogDisplayMode.FULLSCREEN -> if (isSpringboard) R.integer.category_recyclers_springboard_fullscreen_columns
                else R.integer.category_recyclers_columns
                CatalogController.CatalogDisplayMode.INDRAWER -> if (isSpringboard) R.integer.category_recyclers_springboard_indrawer_columns
                else R.integer.category_recyclers_indrawer_columns
                CatalogController.CatalogDisplayMode.INHOME -> if (isSpringboard) R.integer.category_recyclers_springboard_inhome_columns
                else R.integer.category_recyclers_inhome_columns
                CatalogController.CatalogDisplayMode.VISUALIZATION -> if (isSpringboard) R.integer.category_recyclers_springboard_visualization_columns
                else R.integer.category_recyclers_visualization_columns
                else -> if (isSpringboard) R.integer.category_recyclers_springboard_fullscreen_columns
                else R.integer.category_recyclers_columns
            }
            // Both header layouts are given big spans, and the empty view is attached here;
            // addRecyclerBuilder registers the configured builder with the holder.
            RecyclerBuilder(recyclerView, adapter, layoutManager)
                .setSpanCount(resources.getInteger(columnResId))
                .addSpacing(columnMargin)
                .setDataListener(this@CatalogCategoryGridFragment)
                .setBigSpans(
                    R.layout.item_category_header,
                    R.layout.item_category_header_withphoto
                )
                .setEmptyView(emptyView)
                .apply { addRecyclerBuilder(this) }
            // The padding uses the same margin as the item spacing on all four sides.
            this.recycler.setPadding(
                columnMargin, columnMargin, columnMargin,
                columnMargin
            )
            this.recycler.setHasFixedSize(true)
            AnimationBuilder(this.recycler, AnimationType.ALPHA_OUT, null).setAnimType(
                AnimationMode.INSTANT
            ).start()
        }
        return view
    }


    /**
     * Queues an action that reads the recycler's first visible position and hands it to a setter
     * for the catalog item; this must run before super.onDestroyView while the recycler still
     * exists, and onDataChanged later reads that position back.
     */
    override fun onDestroyView() {
        withView {
            val catalogItem = catalogItem
            val recycler = this.recycler
            if (catalogItem != null) {
                withView(
                    FirstVisiblePositionAction(
                        RecyclerViewGetter(
                            this@CatalogCategoryGridFragment,
                            recycler
                        ), ItemPositionSetter(
                            catalogItem
                        )
                    )
                )
            }
        }
        super.onDestroyView()
    }

    override fun onDetach() {
        // Dropped on detach; any later call that dereferences catalogController with !! throws.
        catalogController = null
        super.onDetach()
    }

    override fun onStart() {
        super.onStart()
        // setFilters clears this flag whenever it starts a load.
        if (pendingReload) {
            showLoadError()
        }
    }

    @SuppressLint("InflateParams")
    fun showLoadError() {
        val reportBuilder: CrashReport =
            CrashReport(CrashReport.ReportType.DISPLAYED, RuntimeException("Cannot load category !"), null)
        reportBuilder.withMessage(getString(R.string.error_generic))
        reportBuilder.logCategory(catalogItem!!.category)
        val report = reportBuilder.report
        controller!!.showError(report)
    }

    /**
     * Key under which setFilters registers the collector with replaceWith; it has one constant.
     */
    enum class CategoryListKind {
        CATEGORIES
    }

    /**
     * Holds the recycler and the loading overlay; both lateinit fields are assigned only in
     * onCreate2, and reading either one before that throws.
     */
    class CategoryViewHolder(root: View) : BaseContent(root) {
        lateinit var recycler: RecyclerView
        lateinit var loadingView: FadeController

        public override fun onCreate2(savedInstanceState: Bundle?) {
            recycler = findView<RecyclerView>(R.id.recycler)
            val loadingText = resources.getString(R.string.loading)
            // The loading text is set once here from resources and not changed again in this
            // class.
            loadingView = FadeController(
                root.findViewById(R.id.item_loading_layout)
            )
            (loadingView.view.findViewById<View>(R.id.item_loading_text) as TextView).text = loadingText
        }
    }

    companion object {
        /**
         * Asset names of the random categories folder, shared by all instances.
         */
        private var randomCategories: List<String>? = null

        /** Categories with a photo met by any grid's load, shared by all instances. */
        val categoriesWithPhotos: HashSet<Category>? = HashSet()
    }
}
