/*
 * Drives one catalogue screen from its screen placement, which decides its display mode, its
 * header, its datasheet presenter and whether taps open a new CatalogActivity or push a
 * CatalogItem onto its own navigation stack. Taps on catalogs, categories and furniture become new
 * CatalogItems, while furniture selection and toggling read a Configuration through ProjectLoader
 * and route it through dispatchConfiguration. That method either pushes a parametric-dimensions
 * item or hands the configuration on to the configurator, the replacer or the cart. The parametric
 * dimensions live in parametricHolder and are exported by parametricInformation, saved and
 * restored in a nested Bundle, and cleared when navigation leaves every parametric item. bind2
 * must run before saveSearchState or restoreSearchState because both read
 * parametricHolder.presenter, and onOpened must run before any navigation because it creates the
 * item stack.
 */
package app.cart.controller

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import analytics.furniture.Analytics
import app.core.common.data.database.AppDatabaseHolder
import app.cache.database.DatabaseCache.CacheType
import app.cache.tables2.CompanyTable
import app.cart.recap.CartHelper
import app.cart.recap.ConfigurationCartSaver
import app.cart.recap.ErrorEventPublisher
import app.catalog.actions.AddToCartAction
import app.catalog.actions.BookmarksHelper
import app.catalog.actions.ErrorMessageConsumer
import app.catalog.actions.ExternalLinkOpener
import app.controller.SearchScreen.SearchStateHolder as SearchNavigationData
import app.catalog.view.CatalogHeaderView
import app.catalog.view.CatalogRefresh
import app.catalog.view.CatalogItemState
import app.catalog.view.CatalogItemState.ParametricValues
import app.catalog.view.CatalogToggleListener
import app.catalog.view.CatalogView
import app.catalog.view.CatalogView.CatalogAction
import app.catalog.view.CatalogView.CatalogDisplayMode
import app.catalog.view.CatalogView.FurnitureSearchState
import app.configuration.view.ConfigurationPresenter
import app.configurator2.ConfigurationReplacer
import app.configurator2.ProjectLoader
import app.configurator.ConfigurationSession
import app.configurator2.ConfiguratorLoader
import app.configurator3.getFlavorString
import app.controller.ItemScreen
import app.controller.ItemSink
import app.controller.NavigationScreen.ScreenPlacement
import app.controller2.AppController
import app.controller2.AppImplementation.MenuSection
import app.crash.report.CatalogLog
import app.crash.report.CrashReport
import app.crash.report.ExtraHeaderLog
import app.crash.report.FurnitureLog
import app.crash.report.ProjectLog
import app.data.cached.DataLayerManager
import app.drawer.BaseActivity
import app.catalog.actions.AnimationDirection
import app.navigation.catalog.CatalogFragmentFactory
import com.talrerel.osmose.android.activities.CatalogActivity
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.activities.fragments.WebViewSimple
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.core.model.enums.furniture.ParametricType
import com.talrerel.osmose.core.model.enums.project.EnvironmentType
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureSearch
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Category
import com.talrerel.osmose.core.model.objects.server.Company
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.ParametricConfiguration
import com.talrerel.osmose.core.model.objects.server.ServerCapture
import io.reactivex.rxjava3.functions.Consumer
import java.math.BigDecimal

/**
 * Search fragment that also acts as the CatalogView for its placement, holding parametric
 * dimension state next to the navigation stack it inherits from AbstractSearchFragment.
 */
class CatalogControllerParametric
(
        instanceKey: ScreenPlacement
) : AbstractSearchFragment(instanceKey), CatalogView {

    // Any placement not listed here throws IllegalArgumentException, and the getter is read by
    // most event handlers and by bindItem, so a controller built with another key fails on its
    // first event rather than at construction.
    override val displayMode: CatalogDisplayMode
        get() = when (instanceKey) {
            ScreenPlacement.COLLECTION_IN_VISUALIZATION, ScreenPlacement.CATALOG_IN_VISUALIZATION, ScreenPlacement.CATALOG_DATASHEET_IN_VISUALIZATION, ScreenPlacement.CATALOG_REPLACEMENT_IN_VISUALIZATION, ScreenPlacement.BOOKMARKS_IN_VISUALIZATION -> CatalogDisplayMode.VISUALIZATION
            ScreenPlacement.CATALOG_IN_ACTIVITY -> CatalogDisplayMode.FULLSCREEN
            ScreenPlacement.CATALOG_IN_DRAWER, ScreenPlacement.CATALOG_SEARCH_IN_DRAWER -> CatalogDisplayMode.DRAWER
            ScreenPlacement.CATALOG_IN_HOME_PRIMARY, ScreenPlacement.CATALOG_IN_HOME_SECONDARY -> CatalogDisplayMode.HOME
            else -> throw IllegalArgumentException("Unsupported instance key $instanceKey")
        }

    // Only the visualization placements have a shared header; COLLECTION, CATALOG and BOOKMARKS in
    // visualization all map to the same multi-catalog header, and every other placement returns
    // null without touching the activity.
    override fun getHeader(): CatalogHeaderView? {
            val headerKey = when (instanceKey) {
                ScreenPlacement.COLLECTION_IN_VISUALIZATION, ScreenPlacement.CATALOG_IN_VISUALIZATION, ScreenPlacement.BOOKMARKS_IN_VISUALIZATION -> ScreenPlacement.MULTI_CATALOG_IN_VISUALIZATION
                ScreenPlacement.CATALOG_DATASHEET_IN_VISUALIZATION -> ScreenPlacement.MULTI_CATALOG_DATASHEET_IN_VISUALIZATION
                ScreenPlacement.CATALOG_REPLACEMENT_IN_VISUALIZATION -> ScreenPlacement.MULTI_CATALOG_REPLACEMENT_IN_VISUALIZATION
                else -> null
            }
            return headerKey?.let { key ->
                activity!!.getRegisteredItem(key) as CatalogHeaderView
            }
        }

    // Maps each catalogue placement to the datasheet placement registered on the activity;
    // COLLECTION_IN_VISUALIZATION, BOOKMARKS_IN_VISUALIZATION and both HOME placements pass
    // displayMode but throw here, so callers must not ask for a presenter from those screens.
    override val configurationPresenter: ConfigurationPresenter
        get() {
            val configurationKey: ScreenPlacement = when (instanceKey) {
                ScreenPlacement.CATALOG_IN_ACTIVITY -> ScreenPlacement.DATASHEET_IN_ACTIVITY
                ScreenPlacement.CATALOG_IN_DRAWER -> ScreenPlacement.DATASHEET_IN_DRAWER
                ScreenPlacement.CATALOG_SEARCH_IN_DRAWER -> ScreenPlacement.DATASHEET_SEARCH_IN_DRAWER
                ScreenPlacement.CATALOG_IN_VISUALIZATION, ScreenPlacement.CATALOG_DATASHEET_IN_VISUALIZATION -> ScreenPlacement.DATASHEET_IN_VISUALIZATION
                ScreenPlacement.CATALOG_REPLACEMENT_IN_VISUALIZATION -> ScreenPlacement.DATASHEET_REPLACEMENT_IN_VISUALIZATION
                else -> throw IllegalArgumentException("Unsuported instance key : $instanceKey")
            }
            return activity!!.getRegisteredItem(configurationKey) as ConfigurationPresenter
        }

    // True only while the top item lists catalogs for a search; with no stack or an empty stack
    // the safe call yields null and the result is false.
    override val isLoading: Boolean
        get() = currentItem?.displayMode == CatalogItem.DisplayMode.CATALOGS_FOR_SEARCH

    // The cast relies on createNavigationController below returning a FurnitureSearchState for
    // this controller's navigation data.
    override val navigationController: FurnitureSearchState
        get() = navigationData as FurnitureSearchState

    override val searchState: FurnitureSearchState
        get() = navigationController

    // Exports the parametric dimensions for ProjectLoader, or null when nothing has been entered
    // or the state is not complete. For OPTIMUM_CLASSIC with depth 60.5, height 200, width 120.25
    // and count 3, the BigDecimals become floats and optimumClassic(60.5f, 200f, 120.25f, 3) is
    // returned; OPTIMUM_OPTISSIME also requires ITEM_WIDTH. A complete state that lacks one of the
    // required keys throws from the matching double-bang.
    override fun parametricInformation(): ParametricInformation? {
            val state = parametricHolder.state
            // Only export once some values are set and the data is complete
            val useState = (state.decimals.isNotEmpty()
                    || state.integers.isNotEmpty())
                    && state.isComplete
            return if (!useState) {
                null
            } else {
                // Cannot fail once useState is true, since useState already includes isComplete;
                // requireNotNull below throws IllegalArgumentException when a complete state
                // carries no type.
                check(state.isComplete) {
                    "Parametric information is not sufficient to be exported"
                }
                val type = requireNotNull(state.type) {
                    "Unsupported parametric type for export : ${state.type}"
                }
                // Used as an expression on an enum, so this when covers every ParametricType
                // constant; adding a constant needs a new branch here.
                when (type) {
                    ParametricType.OPTIMUM_CLASSIC -> {
                        val depth = state.getDecimal(ParametricValues.Dimension.DEPTH)!!.toFloat()
                        val height = state.getDecimal(ParametricValues.Dimension.HEIGHT)!!.toFloat()
                        val width = state.getDecimal(ParametricValues.Dimension.WIDTH)!!.toFloat()
                        val count = state.getInteger(ParametricValues.ItemProperty.ITEM_COUNT)!!
                        ParametricInformation.optimumClassic(depth, height, width, count)
                    }
                    ParametricType.OPTIMUM_OPTISSIME -> {
                        val depth = state.getDecimal(ParametricValues.Dimension.DEPTH)!!.toFloat()
                        val height = state.getDecimal(ParametricValues.Dimension.HEIGHT)!!.toFloat()
                        val width = state.getDecimal(ParametricValues.Dimension.WIDTH)!!.toFloat()
                        val count = state.getInteger(ParametricValues.ItemProperty.ITEM_COUNT)!!
                        val itemWidth = state.getInteger(ParametricValues.ItemProperty.ITEM_WIDTH)!!
                        ParametricInformation.optimumOptissime(depth, height, width, count, itemWidth)
                    }
                }
            }
        }

    // Single parametric state object, also exposed as itemState; its presenter is set in bind2 and
    // cleared in unbind, and saveSearchState and restoreSearchState throw while it is null.
    val parametricHolder: ParametricItemListener

    // Top of the navigation stack, null until onOpened assigns itemsState or while the stack is
    // empty.
    private val currentItem: CatalogItem?
        get() = navigationController.itemsState?.top

    // Listener sets filled by addListener according to the interfaces a listener implements.
    val listeners = ParametricListeners()

    init {
        parametricHolder = ParametricItemListener()
    }

    // A listener implementing both CatalogRefresh and CatalogToggleListener lands in both sets,
    // and every listener is still passed to the base class; adding the same listener twice leaves
    // one entry per set.
    override fun addListener(listener: Any) {
        if (listener is CatalogRefresh) {
            listeners.listenerSet.add(listener)
        }
        if (listener is CatalogToggleListener) {
            listeners.dataListenerSet.add(listener)
        }
        super.addListener(listener)
    }

    // Dynamic close is enabled only for visualization screens that use bottom navigation or the
    // fullscreen-configurator resource flag; bindItem reads it to hide BACK on the first item of
    // such a stack.
    override fun bind2(activity: BaseActivity) {
        super.bind2(activity)
        val catalogData = navigationController
        val isVisualisationDisplay = displayMode == CatalogDisplayMode.VISUALIZATION
        val useDynamicClose = isBottomNavigation() || activity!!.resources.getBoolean(R.bool.enable_configurator_fullscreen_catalog)
        catalogData.enabled = isVisualisationDisplay && useDynamicClose
        // Gives parametricHolder the presenter whose keyFor names the saved-state bundle key.
        parametricHolder.presenter = this
    }

    // Each controller gets its own fresh state; the navigationController getter casts navigation
    // data back to this type.
    override fun createNavigationController(): SearchNavigationData<CatalogItem, CatalogAction, FurnitureSearch> {
        return FurnitureSearchState()
    }

    override val itemState: CatalogItemState
        get() = parametricHolder

    // Besides returning the flag, every call pushes it to each toggle listener, so drawer and
    // fullscreen screens show search and visualization and home screens hide it.
    override fun isSearchVisible(): Boolean {
        val searchVisible = displayMode == CatalogDisplayMode.DRAWER
                || displayMode == CatalogDisplayMode.FULLSCREEN

        for (listener in listeners.dataListenerSet) {
            listener.setSearchVisible(searchVisible)
        }
        return searchVisible
    }

    // Wraps the capture in a new Project whose environment type is SERVER_CAPTURE and opens it in
    // the configurator; on failure the project's header lines are added to the app log before the
    // error is shown.
    override fun onCaptureClicked(serverCapture: ServerCapture) {
        val project = Project().apply { environment().serverCaptures().set(serverCapture) }
        project.environment().setType(EnvironmentType.SERVER_CAPTURE)
        ConfiguratorLoader.openProject(
                subscriptions,
                Consumer { throwable: Throwable ->
                    val activity = activity!!
                    val event = CrashReport.ErrorReport(CrashReport.ReportType.DISPLAYED, throwable)
                    val extraLog = ExtraHeaderLog(ProjectLog(project))
                    // Extra log lines are best effort only
                    try {
                        val lines = ArrayList<String>()
                        extraLog.invoke(lines)
                        AppController.getInstance().addLogLines(lines)
                    } catch (ignored: Throwable) {
                    }
                    activity.showError(event)
                },
                project
        )
    }

    // A tap that only closes an active action mode does nothing else. The catalog's company comes
    // from the cached company table; when none is found, a generic error is shown with the catalog
    // logged.
    override fun showCatalog(catalog: Catalog) {
        if (activity!!.finishActionModeIfActive()) {
            return
        }

        val companies = AppDatabaseHolder.instance!!.preferences.getCache(CacheType.COMPANIES) as CompanyTable
        val company: Company? = companies.findByCatalog(catalog)
        if (company == null) {
            val activity = activity!!
            val event = CrashReport.ErrorReport(CrashReport.ReportType.DISPLAYED, NullPointerException("Cannot find company of catalog !"))
            val extraLog = ExtraHeaderLog(CatalogLog(catalog))
            // Extra log lines are best effort only
            try {
                val lines = ArrayList<String>()
                extraLog.invoke(lines)
                AppController.getInstance().addLogLines(lines)
            } catch (ignored: Throwable) {
            }
            event.message = getFlavorString(R.string.error_generic)
            activity.showError(event)
            return
        }

        // Chooses how the catalog opens: from a CATALOGS_FOR_SEARCH item it opens as
        // SEARCH_RESULTS, from anything else (or with no current item) as DIRECT_CHILDREN.
        val isSearch = currentItem?.displayMode == CatalogItem.DisplayMode.CATALOGS_FOR_SEARCH
        val nextMode = if (isSearch) CatalogItem.DisplayMode.SEARCH_RESULTS else CatalogItem.DisplayMode.DIRECT_CHILDREN
        val nextItem = CatalogItem(
                displayMode = nextMode,
                catalog = catalog,
                company = company
        )

        // Home screens hand the item to a new CatalogActivity; other screens push it onto their
        // own stack, which does nothing if onOpened has not yet created the stack.
        if (displayMode == CatalogDisplayMode.HOME) {
            CatalogActivity.startCatalog(activity!!, nextItem)
        } else {
            navigationController.itemsState?.display(nextItem)
        }
    }


    // Ignored before the fragment is ready or when the tap just closes an action mode; any
    // exception from building the item, sending analytics or displaying it is shown as a generic
    // error.
    override fun showCategory(origin: CatalogItem, category: Category) {
        if (!ready) {
            return
        }

        if (activity!!.finishActionModeIfActive()) {
            return
        }

        try {
            val nextItem = CatalogItem.createForCategory(activity!!, origin, category, CatalogItem.OpenMode.CLASSIC)
            // Sent only after createForCategory succeeds, so a category that fails to build
            // records no view event.
            Analytics.categories.sendCategoryViewEvent(category.id())

            if (displayMode == CatalogDisplayMode.HOME) {
                CatalogActivity.startCatalog(activity!!, nextItem)
            } else {
                navigationController.itemsState?.display(nextItem)
            }
        } catch (throwable: Throwable) {
            val activity = activity!!
            val event = CrashReport.ErrorReport(CrashReport.ReportType.DISPLAYED, throwable)
            event.message = getFlavorString(R.string.error_generic)
            activity.showError(event)
        }
    }

    // Furniture without a URL is ignored; otherwise the URL opens externally.
    override fun onFurnitureDetails(furniture: Furniture) {
        if (furniture.hasUrl()) {
            ExternalLinkOpener.openUrl(activity!!, furniture.url())
        }
    }

    // The datasheet's request-info button (app.description.FurnitureClickListener) hands the
    // furniture and the flavour's form URL here.
    override fun onFurnitureRenamed(furniture: Furniture?, formUrl: String?) {
        // Every [PRODUCT] and then every [MANUFACTURER] placeholder is replaced; for
        // form?p=[PRODUCT]&m=[MANUFACTURER], product Desk and no provider name, the result is
        // form?p=Desk&m=. A null formUrl or furniture throws.
        val productUrl = formUrl!!.replace("[PRODUCT]", furniture!!.name())
        val url = productUrl.replace("[MANUFACTURER]", furniture.providerName() ?: "")
        // The overlay container is emptied and shown before the web view fragment is placed into
        // it.
        val container: ViewGroup = activity!!.overlayView
        container.removeAllViews()
        container.visibility = View.VISIBLE
        val fragmentActivity = activity!!
        val title = getFlavorString(R.string.request_info)
        val transaction = fragmentActivity.supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_from_bottom, R.anim.slide_to_bottom)
        val fragment: Fragment = WebViewSimple()
        val arguments = Bundle()
        BaseFragment.putOpeningArgs(arguments, BaseFragment.OpeningMode.NORMAL, instanceKey)
        arguments.putString("WebViewUrl", url)
        arguments.putString("WebViewTitle", title)
        fragment.arguments = arguments
        // Replacing under a fixed tag leaves at most one such web view in the container; commit
        // schedules the transaction rather than running it at once.
        transaction.replace(container.id, fragment, "webview_simple_fragment_tag").commit()
    }

    // Opens the furniture's datasheet as a DATASHEET item keyed by the furniture id, under the
    // company that owns the furniture's catalog. It is ignored when the fragment is not ready,
    // when an action mode is closed or when there is no current item.
    override fun onFurnitureMoved(furniture: Furniture, catalogPosition: Int) {
        if (!ready) {
            return
        }

        if (activity!!.finishActionModeIfActive()) {
            return
        }

        if (currentItem != null) {
            val companies = AppDatabaseHolder.instance!!.preferences.getCache(CacheType.COMPANIES) as CompanyTable
            val company: Company? = companies.findByCatalog(furniture.catalog())
            if (company == null) {
                val event = CrashReport.ErrorReport(CrashReport.ReportType.DISPLAYED, NullPointerException("Cannot find company of catalog !"))
                event.message = getFlavorString(R.string.error_generic)
                activity!!.showError(event)
                return
            }
            val datasheetItem = CatalogItem(
                    displayMode = CatalogItem.DisplayMode.DATASHEET,
                    catalog = furniture.catalog(),
                    company = company,
                    configurationPair = CatalogItem.ConfigurationPair(furniture.id())
            )

            // Only the activity-hosted catalogue pushes the datasheet onto its own stack; every
            // other placement opens it in a new CatalogActivity.
            if (instanceKey !== ScreenPlacement.CATALOG_IN_ACTIVITY) {
                CatalogActivity.startCatalog(activity!!, datasheetItem)
            } else {
                navigationController.itemsState?.display(datasheetItem)
            }
        }
    }

    // Toggles the bookmark and, on success, whatever the returned flag, refreshes the bookmarks
    // menu section; failures are logged with the furniture header and shown.
    override fun onFurnitureQuantity(furniture: Furniture, quantity: Int) {
        BookmarksHelper.toggleBookmark(
                furniture,
                subscriptions,
                { _: Boolean -> activity!!.setFilters(MenuSection.BOOKMARKS) },
                { throwable: Throwable ->
                    val activity = activity!!
                    val event = CrashReport.ErrorReport(CrashReport.ReportType.DISPLAYED, throwable)
                    val extraLog = ExtraHeaderLog(FurnitureLog(furniture))
                    // Extra log lines are best effort only
                    try {
                        val lines = ArrayList<String>()
                        extraLog.invoke(lines)
                        AppController.getInstance().addLogLines(lines)
                    } catch (ignored: Throwable) {
                    }
                    activity.showError(event)
                })
    }

    // Reads the furniture's configuration with the current parametric dimensions (null when none
    // apply). dispatchConfiguration then either asks for dimensions or loads it through
    // loadReplacementConfiguration, with fromLibrary used as the save-as-user-project flag.
    override fun onFurnitureSelected(furniture: Furniture, fromLibrary: Boolean) {
        val action = CatalogItem.CatalogItemAction.VISUALIZE
        val onLoaded = { finalConfiguration: Configuration -> loadReplacementConfiguration(finalConfiguration) }
        ProjectLoader.readConfiguration(
                furniture.id(),
                parametricInformation(),
                subscriptions,
                { configuration: Configuration -> dispatchConfiguration(configuration, fromLibrary, action, onLoaded) },
                { throwable: Throwable ->
                    activity!!.showError(CrashReport.ErrorReport(CrashReport.ReportType.DISPLAYED, throwable))
                }
        )
    }

    // Same routing as onFurnitureSelected for a configuration that has already been built, with
    // fromServer as the save flag.
    override fun onConfigurationChanged(configuration: Configuration, fromServer: Boolean) {
        dispatchConfiguration(
                configuration,
                fromServer,
                CatalogItem.CatalogItemAction.VISUALIZE,
                { finalConfiguration -> loadReplacementConfiguration(finalConfiguration) }
        )
    }

    // For example, a stack of DIRECT_CHILDREN then PARAMETRIC_DIMENSIONS keeps the entered values,
    // while DIRECT_CHILDREN then DATASHEET clears them. After clearing, valid is false and
    // parametricInformation returns null until new values are entered.
    override fun onNavigationChanged(newNavigation: ArrayList<CatalogItem>) {
        // Keep parametric data if navigating into parametric catalog
        val hasParametricItems = newNavigation
                .map { it.displayMode }
                .any {
                    it == CatalogItem.DisplayMode.PARAMETRIC_DIMENSIONS
                            || it == CatalogItem.DisplayMode.PARAMETRIC_DIMENSIONS_OPTISSIME
                }
        if (!hasParametricItems) {
            val state = parametricHolder.state
            state.valid = false
            state.decimals.clear()
            state.integers.clear()
            state.type = null
        }
    }

    // Adds the furniture to the cart. When visualise is set, it first finds the item to return to
    // after the parametric screens.
    override fun onFurnitureToggled(furniture: Furniture, visualise: Boolean) {
        var restoredItem: CatalogItem? = null
        if (visualise) {
            // Walk back the navigation until a non parametric item is found
            val hierarchy = navigationController.itemsState!!.hierarchy
            // Walks from the top of the stack downwards. For [A DIRECT_CHILDREN, B
            // PARAMETRIC_DIMENSIONS], index 1 is parametric and continues, and index 0 stops with
            // A; if every item is parametric the bottom one is kept, and an empty stack leaves
            // null.
            var index = hierarchy.size
            do {
                if (--index < 0) {
                    break
                }
                val candidate = hierarchy[index] as CatalogItem
                restoredItem = candidate
            } while (candidate.displayMode.isParametricDisplay)
        }

        val action = CatalogItem.CatalogItemAction.ADD_TO_CART
        val itemToRestore = restoredItem
        // Runs once dispatchConfiguration decides no dimensions are needed. It ignores the
        // Configuration it receives and reads the furniture again with the current dimensions into
        // the cart saver, then redisplays the remembered item after the read has been started.
        val onLoaded = { _: Configuration ->
            val activity = activity!!
            ProjectLoader
                    .readConfiguration(
                            furniture.id(),
                            parametricInformation(),
                            subscriptions,
                            ConfigurationCartSaver(
                                    cartHelper = AppController.cart as CartHelper,
                                    compositeDisposable = subscriptions,
                                    doOnComplete = AddToCartAction(activity, activity),
                                    doOnError = ErrorEventPublisher.INSTANCE
                            ),
                            ErrorEventPublisher.INSTANCE
                    )

            itemToRestore?.run {
                navigationController.itemsState?.display(this)
            }
            Unit
        }

        // The first read only decides the route; with visualise as the save flag, a complete and
        // valid parametric state sends the furniture back to the dimensions screen instead of the
        // cart.
        ProjectLoader.readConfiguration(
                furniture.id(),
                parametricInformation(),
                subscriptions,
                { configuration: Configuration -> dispatchConfiguration(configuration, visualise, action, onLoaded) },
                { throwable: Throwable ->
                    activity!!.showError(CrashReport.ErrorReport(CrashReport.ReportType.DISPLAYED, throwable))
                }
        )
    }

    // Ignored until ready. Item screens bind first, then the BACK, SEARCH and SEE_ALL states are
    // written, and item sinks are notified last.
    override fun bindItem(item: CatalogItem, direction: AnimationDirection?) {
        if (!ready) {
            return
        }

        item as CatalogItem

        // The catalogue's views (its fragments) show the item first; the buttons are set after
        // them and handed to their bars at the end.
        val views = screenListeners.toList()
        views.filterIsInstance<ItemScreen<CatalogItem>>().forEach { it.bindItem(item, direction) }

        val itemDisplayMode = item.displayMode
        // Bookmarks never show SEARCH; navigation display means a category or main-category list
        // shown as direct children or as a springboard.
        val isSelectionDisplay = itemDisplayMode === CatalogItem.DisplayMode.BOOKMARKS
        val isNavigationDisplay = (itemDisplayMode === CatalogItem.DisplayMode.DIRECT_CHILDREN
                || itemDisplayMode === CatalogItem.DisplayMode.SPRINGBOARD)
                && (item.itemType === CatalogItem.ItemType.CATEGORIES
                || item.itemType === CatalogItem.ItemType.MAIN_CATEGORIES)

        val datalayer = DataLayerManager.instance!!
        val showSearchButton = datalayer.catalogs.isSearchEnabled(item.catalog)
                && displayMode.displaySearchButton(activity!!, item)

        val catalogData = navigationController
        val currentCatalog = catalogData.itemsState?.previous
        // With dynamic close enabled, BACK appears only when there is a previous item; for
        // example, a visualization stack holding a single item hides BACK even when the display
        // mode allows it.
        catalogData.buttonStates.setRawState(
                CatalogAction.BACK,
                displayMode.getDisplayBackButton()
                        && (!catalogData.enabled
                        || currentCatalog != null))

        // SEARCH needs the catalog to allow search and the display mode to show the button, and
        // appears only on furniture lists or navigation displays, never on bookmarks.
        catalogData.buttonStates.setRawState(
                CatalogAction.SEARCH,
                showSearchButton
                        && !isSelectionDisplay
                        && (item.itemType === CatalogItem.ItemType.FURNITURES
                        || isNavigationDisplay))

        // The search button stays pinned while search results are shown.
        catalogData.buttonStates.setPinned(
                CatalogAction.SEARCH,
                itemDisplayMode === CatalogItem.DisplayMode.SEARCH_RESULTS)

        catalogData.buttonStates.setRawState(
                CatalogAction.SEE_ALL,
                displayMode.displaySeeAllButton(activity!!)
                        && isNavigationDisplay)
        // Sinks are notified only after all three button states for this item are written.
        views.filterIsInstance<ItemSink<CatalogItem>>().forEach { it.onItem(item) }
    }

    // Removes from both sets whatever the listener's type; removing an absent listener leaves the
    // sets unchanged.
    override fun removeListener(listener: Any) {
        listeners.listenerSet.remove(listener)
        listeners.dataListenerSet.remove(listener)
        super.removeListener(listener)
    }

    // Reads the nested bundle written by saveSearchState under the presenter's key. The values are
    // merged into the existing maps with putAll rather than replacing them, valid defaults to
    // false, and the type stays null when none was saved.
    override fun restoreSearchState(savedState: Bundle) {
        val parametricState = savedState.getBundle(parametricHolder.presenter!!.keyFor("CatalogParametricController_PARAMETRIC_KEY"))
        val itemState = parametricHolder.state
        if (parametricState != null) {
            itemState.decimals.putAll(parametricState.getSerializable("bigdecimals") as HashMap<ParametricValues.Dimension, BigDecimal>)
            itemState.integers.putAll(parametricState.getSerializable("integers") as HashMap<ParametricValues.ItemProperty, Int>)
            itemState.valid = parametricState.getBoolean("isPostFurnitureData", false)
            itemState.type = when {
                parametricState.containsKey("parametricType") -> parametricState.getSerializable("parametricType") as ParametricType
                else -> null
            }
        }
    }

    // The type is written only when set, which matches the containsKey check on restore; the whole
    // state goes under one presenter-scoped key so that several controllers can share an outState.
    override fun saveSearchState(outState: Bundle) {
        val itemState = parametricHolder.state
        val parametricState = Bundle()
        parametricState.putSerializable("bigdecimals", itemState.decimals)
        parametricState.putSerializable("integers", itemState.integers)
        parametricState.putBoolean("isPostFurnitureData", itemState.valid)
        itemState.type?.let { parametricState.putSerializable("parametricType", it) }
        outState.putBundle(parametricHolder.presenter!!.keyFor("CatalogParametricController_PARAMETRIC_KEY"), parametricState)
    }

    // Ignored until ready or when the tap only closes an action mode. From SEARCH_RESULTS, each
    // refresh listener reruns the search; any other item is copied with SEARCH_RESULTS as its mode
    // and pushed.
    override fun openItem(origin: CatalogItem) {
        if (!ready) {
            return
        }

        if (!activity!!.finishActionModeIfActive()) {
            if (origin.displayMode === CatalogItem.DisplayMode.SEARCH_RESULTS) {
                for (listener in listeners.listenerSet) {
                    listener.refresh()
                }
            } else {
                navigationController.itemsState?.display(CatalogItem(
                        CatalogItem.DisplayMode.SEARCH_RESULTS,
                        origin.catalog,
                        origin.company,
                        origin.category,
                        origin.collection,
                        origin.configurationPair,
                        origin.text,
                        origin.parametricConfiguration,
                        origin.action
                ))
            }
        }
    }

    // Copies the origin item with ALL_CHILDREN as its mode, keeping its catalog, category, text
    // and parametric data; home screens open it in a new CatalogActivity, others push it.
    override fun showItem(origin: CatalogItem) {
        if (!ready) {
            return
        }

        if (!activity!!.finishActionModeIfActive()) {
            val nextItem = CatalogItem(
                    CatalogItem.DisplayMode.ALL_CHILDREN,
                    origin.catalog,
                    origin.company,
                    origin.category,
                    origin.collection,
                    origin.configurationPair,
                    origin.text,
                    origin.parametricConfiguration,
                    origin.action
            )

            if (displayMode === CatalogDisplayMode.HOME) {
                CatalogActivity.startCatalog(activity!!, nextItem)
            } else {
                navigationController.itemsState?.display(nextItem)
            }
        }
    }

    // After this, saveSearchState and restoreSearchState throw until bind2 sets the presenter
    // again.
    override fun unbind() {
        super.unbind()
        parametricHolder.presenter = null
    }

    // Creates the item stack for this page; until then currentItem is null and every display call
    // is skipped through its safe call.
    override fun onOpened() {
        navigationController.itemsState =
                CatalogFragmentFactory(navigationController.pageIndex, this, this, instanceKey)
    }

    // Decides whether a configuration still needs dimensions. A non-parametric one goes straight
    // to consumer. A parametric one with no dimensions entered pushes a PARAMETRIC_DIMENSIONS
    // item. With dimensions entered, consumer runs when the state is not valid or
    // saveAsUserProject is set; a valid state with the flag unset pushes the dimensions item
    // again.
    internal fun dispatchConfiguration(
            configuration: Configuration,
            saveAsUserProject: Boolean,
            action: CatalogItem.CatalogItemAction,
            consumer: (Configuration) -> Unit
    ) {
        val configuratorRequired = (configuration.isParametric
                && parametricInformation() != null
                && (!parametricHolder.state.valid || saveAsUserProject))

        if (!configuratorRequired && configuration.isParametric) {
            val currentItem = currentItem
            val stack = navigationController.itemsState
            // Without a current item or a stack, neither the push nor the consumer runs.
            if (currentItem != null && stack != null) {
                val configurationPair = CatalogItem.ConfigurationPair(configuration.furniture().id())
                configurationPair.configuration = configuration
                val parametricConfiguration: ParametricConfiguration = configuration.furniture().parametricConfiguration()
                // Always pushes the classic PARAMETRIC_DIMENSIONS mode, carrying the loaded
                // configuration and the action that should follow.
                val parametricItem = CatalogItem(
                        displayMode = CatalogItem.DisplayMode.PARAMETRIC_DIMENSIONS,
                        catalog = currentItem.catalog,
                        company = currentItem.company,
                        configurationPair = configurationPair,
                        parametricConfiguration = parametricConfiguration,
                        action = action
                )

                stack.display(parametricItem)
            }
        } else {
            consumer(configuration)
        }
    }

    // In visualization, when the current item is a collection being replaced and has a source
    // configuration, its pair is pointed at the new furniture and configuration. While the API
    // client is active, the predefined project is downloaded and passed to ConfigurationReplacer.
    // Otherwise the configuration is loaded into the configurator. With no current item nothing
    // happens.
    private fun loadReplacementConfiguration(configuration: Configuration) {
        val currentItem = currentItem
        if (currentItem != null) {
            var loadConfiguration = true
            if (displayMode == CatalogDisplayMode.VISUALIZATION
                    && currentItem.displayMode == CatalogItem.DisplayMode.COLLECTION_FOR_REPLACEMENT) {
                val sourceConfiguration = currentItem.getConfiguration()
                if (sourceConfiguration != null) {
                    loadConfiguration = false
                    val configurationPair = currentItem.configurationPair
                    if (configurationPair != null) {
                        configurationPair.id = configuration.furniture().id()
                        configurationPair.configuration = configuration
                        val onError = { throwable: Throwable ->
                            activity!!.showError(CrashReport.ErrorReport(CrashReport.ReportType.DISPLAYED, throwable))
                        }
                        // With the API client inactive, the pair is still updated but nothing is
                        // downloaded or loaded.
                        if (AppController.getApiClient().isActive()) {
                            ProjectLoader.downloadPredefinedProject(
                                    subscriptions,
                                    configuration,
                                    ConfigurationReplacer(sourceConfiguration, configuration, subscriptions, onError),
                                    onError)
                        }
                    }
                }
            }
            if (loadConfiguration) {
                val activity = activity!!
                // Outside visualization the configurator is reloaded clean with this
                // configuration; inside it the configuration is added to what is already shown.
                val loadMode = if (displayMode !== CatalogDisplayMode.VISUALIZATION) {
                    ConfigurationSession.ChangeKind.CLEAN_LOAD_CONFIG
                } else {
                    ConfigurationSession.ChangeKind.ADD_CONFIGURATIONS
                }
                val onError = { report: CrashReport.ErrorReport ->
                    activity.showError(report)
                }
                ConfiguratorLoader.loadConfigurator(
                        subscriptions,
                        configuration,
                        loadMode,
                        ErrorMessageConsumer(onError, activity))
            }
        }
    }

    // LinkedHashSet keeps listeners unique and calls them in the order they were added.
    class ParametricListeners {
        val listenerSet: MutableSet<CatalogRefresh> = LinkedHashSet()
        val dataListenerSet: MutableSet<CatalogToggleListener> = LinkedHashSet()
    }
}
