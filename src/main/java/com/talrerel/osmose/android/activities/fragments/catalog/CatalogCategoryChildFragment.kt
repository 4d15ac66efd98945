/*
 * Shows the furnitures and server captures of one catalog item in a grid and passes item taps to
 * the catalog controller of the tab that holds the fragment. onAttach finds that controller and
 * registers the fragment as its listener. onCreate, which depends on it, builds the adapter and
 * the selection callback, and onCreateView sets the grid columns, spacing and empty text from the
 * display modes. Each tap goes first to the selection callback, and the controller sees it only
 * when the callback does not consume it.
 */
package com.talrerel.osmose.android.activities.fragments.catalog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.view.ActionMode
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.configurator3.getFlavorString
import app.configurator3.getPhotoStyle
import app.catalog.child.mappers.ItemPositionSetter
import app.catalog.child.mappers.RecyclerViewGetter
import app.catalog.child.mappers.RecyclerViewProvider
import app.catalog.child.mappers.ScrollToTopAction
import app.cart.adapter.CategoryChildAdapter
import app.catalog.view.CatalogView as CatalogController
import app.parameters.AppParameters
import app.catalog.actions.AnimationBuilder
import app.catalog.actions.AnimationMode
import app.catalog.actions.AnimationType
import app.catalog.actions.ExternalLinkOpener
import app.adapter.BaseItemAdapter
import app.adapter.FirstVisiblePositionAction
import app.adapter.RecyclerBuilder
import app.adapter.ScrollToPositionAction
import app.adapter.SelectionActionModeCallback
import app.showcase.BaseContent
import d.a.a.a.b.o2.listitem.SortableItem
import app.showcase.FadeController
import app.data.cached.DataLayerManager
import app.datalayer.cached.FurnitureDataSource
import app.datalayer.cached.CaptureRepository as ServerCaptureData
import app.common.ScalePolicy
import app.controller2.AppImplementation.MenuSection
import com.talrerel.osmose.android.TalrerelApplication
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import androidx.recyclerview.widget.GridLayoutManager
import com.talrerel.osmose.core.model.objects.server.CategoryChild
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.ServerCapture
import io.reactivex.rxjava3.core.Flowable

class CatalogCategoryChildFragment : BaseFragment<CatalogCategoryChildFragment.FurnitureViewHolder>(), CategoryChildAdapter.CategoryChildListener,
    SelectionActionModeCallback.SelectionActionListener,
    BaseItemAdapter.DataListener {
    /**
     * Assigned in onCreate. Any callback that runs before onCreate throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var mAdapter: CategoryChildAdapter
    /**
     * Created in onCreate. It allows a single selection only in replacement mode and no selection
     * in every other mode.
     */
    lateinit var mActionMode: SelectionActionModeCallback<SortableItem<*, *>>
    /**
     * Set in onAttach and cleared in onDetach. Most methods dereference it with !!, so calling
     * them while the fragment is detached throws NullPointerException.
     */
    var catalogController: CatalogController? = null
    /**
     * Read once, on first access, from the fragment arguments. Missing arguments make
     * requireArguments throw IllegalStateException, and a value of another type throws
     * ClassCastException.
     */
    val catalogItem: CatalogItem by lazy {
        requireArguments().getSerializable("CATALOG_ITEM_KEY") as CatalogItem
    }

    // Furnitures and server captures of the catalog item's category, or an empty flowable without category
    internal fun furnitureFlowable(rule: FurnitureDataSource.DisplayableRule): Flowable<*> {
        // concatWith subscribes to the captures only after the furniture stream completes, so
        // every furniture comes before any capture. cast fails the stream if any furniture element
        // is not a CategoryChild.
        return catalogItem.category?.let { category ->
            DataLayerManager.instance!!.furnitures
                .furnituresOfCategory(
                    category,
                    catalogController!!.parametricInformation(),
                    rule,
                    FurnitureDataSource.RoomRule.INCLUDE_ROOMS,
                )
                .cast(CategoryChild::class.java)
                .concatWith(
                    (DataLayerManager.instance!!.getDataLayer(DataLayerManager.DataLayerType.SERVER_CAPTURES) as ServerCaptureData)
                        .loadCaptures(listOf(category)),
                )
        } ?: Flowable.empty<CategoryChild>()
    }

    /**
     * Returning false means this fragment handles no menu item.
     */
    override fun onMenuItemSelected(menuId: Int): Boolean {
        return false
    }

    override fun onBookmarkClick(
        item: CategoryChildAdapter.CategoryChildItem,
        furniture: Furniture,
        position: Int,
    ) {
        // When onItemClick returns true, the selection callback has consumed the tap. Only a false
        // result sends the furniture and its position to the controller's quantity handler.
        if (!mActionMode.onItemClick(item)) {
            catalogController!!.onFurnitureQuantity(furniture, position)
        }
    }

    override fun onFurnitureTouched(
        item: CategoryChildAdapter.CategoryChildItem,
        furniture: Furniture,
        position: Int,
    ) {
    }

    /**
     * Like the bookmark tap, but it sends the furniture to onFurnitureSelected with false as the
     * second argument.
     */
    override fun onFurnitureSelected(
        item: CategoryChildAdapter.CategoryChildItem,
        furniture: Furniture,
        position: Int,
    ) {
        if (!mActionMode.onItemClick(item)) {
            catalogController!!.onFurnitureSelected(furniture, false)
        }
    }

    override fun onFurnitureChecked(
        item: CategoryChildAdapter.CategoryChildItem,
        furniture: Furniture,
        position: Int,
    ): Boolean {
        // Returns true when the selection callback consumed the check. Otherwise it returns false
        // after the controller has received the furniture and its position.
        return if (!mActionMode.onItemClick(item)) {
            catalogController!!.onFurnitureMoved(furniture, position)
            false
        } else {
            true
        }
    }

    override fun onCaptureClick(item: CategoryChildAdapter.CategoryChildItem, serverCapture: ServerCapture) {
        if (!mActionMode.onItemClick(item)) {
            catalogController!!.onCaptureClicked(serverCapture)
        }
    }

    /**
     * requireActivity throws IllegalStateException if the fragment is not attached when the footer
     * button is tapped.
     */
    override fun onFooterButtonClick(urlToOpen: String) {
        val activity: FragmentActivity = requireActivity()
        ExternalLinkOpener.openUrl(activity, urlToOpen)
    }

    override fun onDataChanged() {
        // Search results ignore data changes entirely.
        if (catalogItem.displayMode == CatalogItem.DisplayMode.SEARCH_RESULTS) {
            return
        }
        val displayMode: CatalogController.CatalogDisplayMode = catalogController!!.displayMode
        // The controller is queried only when the catalog is outside HOME mode and the parameters
        // show the furniture screen.
        if (displayMode != CatalogController.CatalogDisplayMode.HOME && AppParameters.isScreenDisplayed(
                requireContext(),
                "CATALOG_SCREEN_FURNITURES_ID",
            )
        ) {
            controller!!.isCurrent("CATALOG_SCREEN_FURNITURES_ID")
        }
    }

    override fun setFilters(vararg refreshables: MenuSection) {
        // The given menu sections go, together with this fragment, into a CategoryChildLoader run
        // through withView.
        withView(CategoryChildLoader(this, refreshables))
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Both controller and targetedController must be set before attach. If the tab is not a
        // CatalogController, the cast throws ClassCastException.
        catalogController = controller!!.getTab(targetedController!!) as CatalogController
        catalogController!!.addListener(this)
    }

    override fun onDetach() {
        // Unregisters the fragment before clearing the reference, mirroring the order used in
        // onAttach.
        catalogController!!.removeListener(this)
        catalogController = null
        super.onDetach()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // catalogItem.catalog must be non-null here because of the !!, and a null category is
        // passed through as it is.
        val photoStyle: ScalePolicy =
            getPhotoStyle(catalogItem.catalog!!, catalogItem.category)
        // Read from the controller that onAttach set, which is why the adapter can only be built
        // after attach.
        val isVisualisation: Boolean =
            catalogController!!.displayMode == CatalogController.CatalogDisplayMode.VISUALIZATION

        mAdapter = CategoryChildAdapter(
            this,
            controller!!,
            catalogItem.catalog,
            photoStyle,
            isVisualisation,
        )

        // Registers the fragment for the adapter's data callbacks, which arrive in onDataChanged.
        mAdapter.listeners.add(this)

        val selectionMode =
            if (catalogItem.displayMode == CatalogItem.DisplayMode.COLLECTION_FOR_REPLACEMENT) {
                SelectionActionModeCallback.SelectionMode.SINGLE_SELECTION
            } else {
                SelectionActionModeCallback.SelectionMode.NONE
            }
        mActionMode = SelectionActionModeCallback(mAdapter, this, selectionMode)

        // Replacement mode display options
        if (catalogItem.displayMode == CatalogItem.DisplayMode.COLLECTION_FOR_REPLACEMENT) {
            // The two resource flags are independent, and each one switches on a single adapter
            // option only in replacement mode.
            if (resources.getBoolean(R.bool.configurator_catalog_replacement_alpha_selection)) {
                mAdapter.selectionMode = true
            }
            if (resources.getBoolean(R.bool.configurator_catalog_replacement_schematic_view)) {
                mAdapter.useSchematicPhoto = true
            }
        }
    }

    override fun onDestroyView() {
        // Runs before super.onDestroyView so the recycler is still available when the
        // first-visible-position action reads it together with the catalog item.
        withView {
            withView(
                FirstVisiblePositionAction(
                    RecyclerViewGetter(this@CatalogCategoryChildFragment, recycler),
                    ItemPositionSetter(catalogItem),
                ),
            )
        }
        super.onDestroyView()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val rootView =
            inflater.inflate(R.layout.fragment_furniture_grid, container, false)

        setupViewHolder(rootView, savedInstanceState)

        withView {
            // Extended cells always use one column. Otherwise an active search overrides the
            // display mode: for example, a DRAWER catalog with a search running uses the
            // fullscreen column count.
            val columns = if (mAdapter.extendedCells) {
                1
            } else {
                val displayMode = catalogController!!.displayMode
                val effectiveMode = if (catalogController!!.searchState.getSearch().isActivated) {
                    CatalogController.CatalogDisplayMode.FULLSCREEN
                } else {
                    displayMode
                }
                // Column count by display mode
                when (effectiveMode) {
                    CatalogController.CatalogDisplayMode.DRAWER -> resources.getInteger(R.integer.categorychild_recyclers_indrawer_columns)
                    CatalogController.CatalogDisplayMode.FULLSCREEN -> resources.getInteger(R.integer.categorychild_recyclers_columns)
                    CatalogController.CatalogDisplayMode.VISUALIZATION -> resources.getInteger(R.integer.categorychild_recyclers_visualization_columns)
                    else -> resources.getInteger(R.integer.categorychild_recyclers_columns)
                }
            }

            // The new interface uses its own item margin. The same pixel value later serves as
            // both item spacing and recycler padding.
            val spacing = resources.getDimensionPixelOffset(
                if (TalrerelApplication.newUiEnabled) R.dimen.categorychild_recyclers_itemsmargin_new_ui else R.dimen.categorychild_recyclers_itemsmargin,
            )

            val builder = RecyclerBuilder()
            builder.recyclerView = recycler
            builder.adapter = mAdapter
            // The manager starts with span count 1 and orientation 1, which is the vertical
            // constant, without reversed layout. setSpanCount then applies the real column count.
            builder.layoutManager = GridLayoutManager(recycler.context, 1, 1, false)
            builder.setSpanCount(columns)
            builder.setDataListener(this@CatalogCategoryChildFragment)
            builder.addSpacing(spacing)
            recycler.setPadding(spacing, spacing, spacing, spacing)
            recycler.setHasFixedSize(true)

            val emptyView: TextView = rootView.findViewById(android.R.id.empty)
            val isSearchResults: Boolean =
                catalogItem.displayMode == CatalogItem.DisplayMode.SEARCH_RESULTS
            // Bookmarks show the empty-favorites sentence, search results show "0 " followed by
            // the results string, and every other mode shows the empty-catalog text.
            emptyView.text = if (catalogItem.displayMode == CatalogItem.DisplayMode.BOOKMARKS) {
                getFlavorString(R.string.sentence_empty_favorite)
            } else {
                if (isSearchResults) {
                    "0 " + getFlavorString(R.string.results)
                } else {
                    getFlavorString(R.string.catalog_empty)
                }
            }
            builder.setEmptyView(emptyView)

            addRecyclerBuilder(builder)

            // Starts an ALPHA_OUT animation in INSTANT mode on the recycler once the builder has
            // been added.
            val animation = AnimationBuilder(recycler, AnimationType.ALPHA_OUT, null)
            animation.setAnimType(AnimationMode.INSTANT)
            animation.start()
        }

        return rootView
    }

    override fun createViewHolder(root: View): FurnitureViewHolder {
        return FurnitureViewHolder(root)
    }

    fun setupRecycler() {
        withView {
            // The stored position is read and then cleared, so it is applied once. Later calls
            // scroll only to the top.
            val displayPosition: Number? = catalogItem.displayPosition
            catalogItem.displayPosition = null

            val recyclerViewProvider = RecyclerViewProvider(recycler)
            // The position-restoring scroll is queued only when a position was stored. The
            // scroll-to-top action is queued after it in every case.
            if (displayPosition != null) {
                withView(
                    ScrollToPositionAction(
                        displayPosition.toInt(),
                        this@CatalogCategoryChildFragment,
                        mAdapter,
                        recyclerViewProvider,
                    ),
                )
            }

            withView(ScrollToTopAction(recycler))

            // In replacement mode with a configuration present, the furniture of that
            // configuration is built into an adapter item and selected through the selection
            // callback.
            if (catalogItem.displayMode == CatalogItem.DisplayMode.COLLECTION_FOR_REPLACEMENT &&
                catalogItem.getConfiguration() != null
            ) {
                val itemToSelect: CategoryChildAdapter.CategoryChildItem =
                    mAdapter.createChildItem(catalogItem.getConfiguration()!!.furniture(true))
                mActionMode.selectItem(itemToSelect, true)
            }

            // The loading view's pending delayed work runs last, after the scroll and selection
            // steps have been queued.
            loadingView.runPendingDelayed()
        }
    }

    override fun onActionModeDestroyed() {}

    /**
     * Returning true lets the action mode start.
     */
    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        return true
    }

    /**
     * Holds the furniture recycler and its loading view.
     */
    class FurnitureViewHolder(root: View) : BaseContent(root) {
        lateinit var loadingView: FadeController

        val recycler: RecyclerView by lazy {
            findView(R.id.fragment_furniture_recycler) as RecyclerView
        }

        override fun onCreate2(savedInstanceState: Bundle?) {
            // The loading text is read before the FadeController is built and is then written into
            // the text view inside the loading layout.
            val loadingText = getFlavorString(R.string.loading)
            loadingView =
                FadeController(
                    root.findViewById(R.id.item_loading_layout),
                ).apply {
                    (view.findViewById<View>(R.id.item_loading_text) as TextView).text = loadingText
                }
        }
    }

    enum class SourceKind {
        DATA
    }
}
