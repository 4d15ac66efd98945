/*
 * Drives one chooser screen (accessories, shades, themes, or configurable targets when no tab
 * applies), with the mode fixed from the placement passed to the constructor. Selecting a shade
 * via setSelectedShade resets the shared ShadeSearchState and calls loadData, which first resolves
 * the chooser section for that shade when none is cached and then fetches the section's items
 * through the API client's chooser page. Views subscribe through addListener and are sorted by the
 * interfaces they implement into a primary search slot, a secondary text slot and a set of chooser
 * screens that receive loaders, parts, selection clears and refreshes. Data loads and count loads
 * run as separate keyed subscriptions, so a new one replaces only the earlier one of the same
 * kind. Several callbacks do nothing until ready is set, and search state survives recreation
 * through saveSearchState and restoreSearchState.
 */
package app.cart.controller

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import app.controller.DorraRenScreen
import app.controller.NavigationScreen.ScreenPlacement
import app.controller.SearchScreen.SearchStateHolder
import app.controller.ShadeChooserScreen.ShadeChooserAction
import app.controller.ShadeChooserScreen.ShadeSearchFlags
import app.controller.ShadeChooserScreen.ShadeSearchState
import app.controller.SearchableScreen
import app.controller.ShadeChooserScreen
import app.controller.TextInputScreen
import app.controller2.AppController
import app.crash.report.CrashReport.ErrorReport
import app.crash.report.CrashReport.ReportType
import app.data.cached.DataLayerManager
import app.dorraren.DorraRen.Category2
import app.dorraren.DorraRen.ChooserConfiguration
import app.dorraren.DorraRen.ChooserTab
import app.dorraren.DorraRen.PartGroup
import app.dorraren.DorraRen.PartLoadingInfo
import app.dorraren.DorraRen.SearchResult
import app.dorraren.DorraRen.Section
import app.configurator2.SubscriptionBag
import app.catalog.actions.AnimationDirection
import app.navigation.FragmentStack.StackItem
import app.navigation.content.AccessoriesContentFactory
import app.navigation.content.ConfigurableTargetsContentFactory
import app.navigation.content.ContentNavigationItem
import app.navigation.content.ShadesContentFactory
import app.navigation.content.ThemesContentFactory
import com.google.common.collect.Sets
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType
import com.talrerel.osmose.core.model.enums.shades.ShadeOpacityStyle
import com.talrerel.osmose.core.model.enums.shades.ShadeRotationStyle
import com.talrerel.osmose.core.model.objects.runtime.DorraRenItem
import com.talrerel.osmose.core.model.objects.runtime.search.generic.Search
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.Structure
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import java.math.BigDecimal
import java.sql.SQLDataException

/**
 * Screen in charge of selecting accessories, shades and themes.
 */
class ShadeFlow(
    instanceKey: ScreenPlacement,
) : AbstractSearchScreen<ContentNavigationItem, ShadeChooserAction, Search<*>?>(instanceKey), ShadeChooserScreen {
    /**
     * Registry of attached views; every loader, refresh and parts update below is fanned out
     * through it.
     */
    internal val listeners: Listeners = Listeners()
    /**
     * Fixed at construction and picks the API call in every per-mode branch below.
     */
    private val chooserType: ChooserTab?
    private var firstLoad: Boolean = true
    /**
     * Section resolved for the selected shade; null makes loadData look it up again before
     * fetching items, and the !! uses in the fetch, count and items helpers assume it is set.
     */
    internal var section: ChooserConfiguration? = null
    /**
     * Starts as a color resource id, but setSelectedTab overwrites it with whatever int is passed
     * and getCurrentTab returns it unchanged.
     */
    private var colorRes: Int
    /**
     * Read from boolean resources on each openFragment; applyAccessorySelection uses this and the
     * next flag to decide whether setting an accessory also opens the next chooser.
     */
    private var useShadeChooserAsDefault: Boolean = false
    private var openShadeChooserOnFirstClick: Boolean = false
    /**
     * hashCode of the last info that went through the full reset in setSelectedShade; it starts at
     * 0, so a first info whose hashCode is 0 skips that reset.
     */
    private var lastLoadHash: Int = 0

    /**
     * Keys for the subscription bag: a new DATA load cancels only the previous DATA load, and
     * likewise for SEARCH_COUNT, so a count refresh never drops a running item fetch.
     */
    enum class LoadType {
        DATA,
        SEARCH_COUNT,
    }


    /**
     * CHOOSER_TARGETS has no chooser tab, so chooserType is null, and onOpened maps null to the
     * configurable targets factory. Most other paths throw for it.
     */
    init {
        colorRes = R.color.background_darker
        // Any placement other than these four is rejected here, so a built instance always runs in
        // one of four modes.
        when(instanceKey){
            ScreenPlacement.CHOOSER_ACCESSORIES -> chooserType = ChooserTab.ACCESSORIES
            ScreenPlacement.CHOOSER_SHADES -> chooserType = ChooserTab.SHADES
            ScreenPlacement.CHOOSER_THEMES -> chooserType = ChooserTab.THEMES
            ScreenPlacement.CHOOSER_TARGETS -> chooserType = null
            else -> throw IllegalArgumentException("Unsupported instance key : " + instanceKey.name)
        }
    }

    /**
     * Acts only on a real change. Enabling recounts search results before refreshing; disabling
     * just refreshes.
     */
    override fun setEnabled(enabled: Boolean) {
        val flags = searchState.flags
        if (flags.isEnabled != enabled) {
            flags.isEnabled = enabled
            if (enabled) {
                onSearchChanged()
            }
            refreshCurrent()
        }
    }

    /**
     * Replaces every registered view with the given one: all three slots are emptied first, then
     * addListener sorts it by interface. A null listener throws at the !! after the registry has
     * already been cleared.
     */
    override fun setData(listener: Any?) {
        val registry = listeners
        registry.primaryListener = null
        registry.secondaryListener = null
        registry.allListeners.clear()
        // Collapsed so the new view starts closed; showProgress expands it again.
        searchState.isExpanded = false
        addListener(listener!!)
    }

    /**
     * Counts results for the current section and delivers the count on the main thread to
     * SearchCountConsumer or SearchCountErrorConsumer. Shades and themes need section set;
     * accessories always report 0 without a network call, and the targets mode throws.
     */
    override fun onSearchChanged() {
        subscriptions.load(LoadType.SEARCH_COUNT) {
            val observable: Single<Long>
            when(chooserType) {
                ChooserTab.SHADES -> {
                    observable =
                    AppController.getApiClient().chooserPage.countPartsForChooser(
                        this@ShadeFlow.section!!
                    )
                }
                ChooserTab.THEMES -> {
                    observable =
                    AppController.getApiClient().chooserPage.countParts(section!!)
                }
                ChooserTab.ACCESSORIES -> observable = Single.just(java.lang.Long.valueOf(0))
                else -> throw IllegalArgumentException("Unsupported chooser type : " + chooserType?.name)
            }
            observable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(SearchCountConsumer(this), SearchCountErrorConsumer(this))
        }
    }

    /**
     * Ignored before ready. Otherwise expands the state, then reloads when a reload is pending
     * (isFiltered) or just repaints with the data already held.
     */
    override fun showProgress() {
        if (!ready) {
            return
        }
        searchState.isExpanded = true
        if (searchState.isFiltered) {
            loadData()
        } else {
            notifyViewsRefresh()
        }
    }

    override val selectedShade: PartLoadingInfo?
        get() = searchState.selectedShade

    /**
     * Prepares a fresh opening: ready is cleared, so ready-gated callbacks are ignored until it is
     * set again, and firstLoad records whether this is the first opening, which onSearchClosed
     * later clears.
     */
    override fun openFragment(containerId: Int, manager: FragmentManager, firstLoad: Boolean) {
        ready = false
        this.firstLoad = firstLoad
        useShadeChooserAsDefault = getBoolean(R.bool.use_shade_chooser_as_default)
        openShadeChooserOnFirstClick = getBoolean(R.bool.open_shade_chooser_on_first_click)
        openContainer(containerId, BaseFragment.OpeningMode.NORMAL, manager)
    }

    /**
     * Options are loaded only when there are any. Every chooser then shows its loader.
     */
    override fun hideShades() {
        val state = searchState
        if (!state.options.isEmpty()) {
            DataLayerManager.getInstance().options.loadOptions(state.options)
        }
        for (volatileShadeChooser in listeners.allListeners) {
            volatileShadeChooser.showLoader()
        }
    }

    override fun setSelectedTab(previousTab: Int) {
        colorRes = previousTab
    }

    override fun getCurrentTab(): Int {
        return colorRes
    }

    /**
     * Expects navigationController to be a ShadeSearchState, as createNavigationController builds;
     * any other type fails the cast with ClassCastException.
     */
    override val searchState: ShadeSearchState
        get() = navigationController as ShadeSearchState

    /**
     * Stores the query and posts DelayedStopRunnable on the UI thread; before ready the title is
     * dropped, not kept for later.
     */
    override fun setTitle(activeTitle: String?) {
        if (!ready) {
            return
        }
        searchState.searchQuery = activeTitle
        if (ready) {
            val fragmentActivity = activity
            fragmentActivity!!.runOnUiThread(DelayedStopRunnable(this))
        }
    }

    /**
     * The selected group's guidance (null clears it), kept in searchText as saved under the
     * guidance key; the header shows it once ready.
     */
    override fun setGuidance(guidance: String?) {
        if (!ready) {
            return
        }
        searchState.searchText = guidance
        activity!!.runOnUiThread(DelayedStopRunnable(this))
    }

    /**
     * Clears each slot the listener occupies, matched by equality, then lets the base class drop
     * it too; a view never added leaves the registry unchanged.
     */
    override fun removeListener(listener: Any) {
        val registry = listeners
        if (registry.primaryListener == listener) {
            registry.primaryListener = null
        }

        if (registry.secondaryListener == listener) {
            registry.secondaryListener = null
        }

        if (listener is DorraRenScreen) {
            registry.allListeners.remove(listener)
        }

        super.removeListener(listener)
    }

    /**
     * Empty until loadData resolves a section, and again after setSelectedShade clears it.
     */
    override val shades: List<PartGroup>
        get() = section?.entries ?: emptyList()

    /**
     * One view may fill several roles: a view implementing both SearchableScreen and
     * TextInputScreen takes both single slots, and a later view of the same kind replaces it.
     * Chooser screens go in the set, where adding one twice keeps one entry.
     */
    override fun addListener(listener: Any) {
        val registry = listeners
        if (listener is SearchableScreen) {
            registry.primaryListener = listener
        }

        if (listener is TextInputScreen) {
            registry.secondaryListener = listener
        }

        if (listener is DorraRenScreen) {
            registry.allListeners.add(listener)
        }
        super.addListener(listener)
    }


    override fun createNavigationController(): SearchStateHolder<ContentNavigationItem, ShadeChooserAction, Search<*>> {
        return ShadeSearchState()
    }

    /**
     * Builds the navigation content factory matching the chooser mode; the targets mode is the
     * null branch. instanceKey must be set, else the !! throws.
     */
    override fun onOpened() {
        when(chooserType) {
            ChooserTab.ACCESSORIES -> searchState.itemsState = AccessoriesContentFactory(containerId, this, this, instanceKey!!)
            ChooserTab.SHADES -> searchState.itemsState = ShadesContentFactory(containerId, this, this, instanceKey!!)
            ChooserTab.THEMES -> searchState.itemsState = ThemesContentFactory(containerId, this, this, instanceKey!!)
            null -> searchState.itemsState = ConfigurableTargetsContentFactory(containerId, this, this, instanceKey!!)
            else -> throw IllegalArgumentException("Unsupported chooser type : " + chooserType?.name)
        }
    }

    /**
     * The info must not be null. When no configuration exists for its id, nothing changes and no
     * load starts. Otherwise the section is always dropped and the state marked filtered, so
     * loadData resolves the section again; the heavier reset of items, selections, price and flags
     * runs only when the info's hashCode differs from the last one.
     */
    override fun setSelectedShade(info: PartLoadingInfo?) {
        val toLoad = info!!
        val state = searchState
        val configuration = AppController.getApiClient().currentState().getConfiguration(toLoad.id)
        if(configuration != null) {
            state.configuration = configuration
            searchState.selectedShade = toLoad
            val loadState = searchState
            loadState.isFiltered = true
            // Grouped search results belong to the old shade, so they are cleared even when the
            // hash matches.
            searchState.itemsByCategory.clear()
            section = null
            val currentLoadHash = toLoad.hashCode()
            val hashChanged = lastLoadHash != currentLoadHash
            if (hashChanged) {
                lastLoadHash = currentLoadHash

                // New shade: lists are emptied and every chooser loses its selection before
                // loadData fills them again.
                val listState = searchState
                listState.items.clear()
                listState.searchItems.clear()
                searchState.isSelectable = true
                for (volatileShadeChooser in listeners.allListeners) {
                    volatileShadeChooser.clearSelection()
                }

                // Price holds the surface to fill. For shades it must be set here, since
                // fetchItemsSingle passes it with !!; themes take none. Other target types leave
                // price and flags as they were, and the targets mode throws for accessory and
                // structure targets.
                when (toLoad.target) {
                    PartLoadingInfo.TargetType.ACCESSORY -> {
                        val accessory = toLoad.modifiable as Accessory
                        when (chooserType) {
                            ChooserTab.ACCESSORIES -> {
                                searchState.price = accessory.surface()
                                searchState.flags.isDirty = false
                                searchState.flags.isOpen =false
                            }
                            ChooserTab.SHADES -> {
                                searchState.price = accessory.surface()
                                // For shades the two flags follow the part's styles: isDirty is
                                // true only for an ACTIVABLE opacity style, isOpen only for an
                                // ACTIVABLE rotation style; e.g. ACTIVABLE opacity with any other
                                // rotation style gives isDirty true and isOpen false.
                                searchState.flags.isDirty =  accessory.shadeOpacityStyle() == ShadeOpacityStyle.ACTIVABLE
                                searchState.flags.isOpen = accessory.shadeRotationStyle() == ShadeRotationStyle.ACTIVABLE
                            }
                            ChooserTab.THEMES -> {
                                searchState.price = null
                                searchState.flags.isDirty = false
                                searchState.flags.isOpen = false
                            }
                            else -> throw IllegalArgumentException("Unsupported chooser type : " + chooserType?.name)
                        }
                    }
                    // Same rules as for accessories, read from the structure instead.
                    PartLoadingInfo.TargetType.STRUCTURE -> {
                        val structure = toLoad.modifiable as Structure
                        when (chooserType) {
                            ChooserTab.ACCESSORIES -> {
                                searchState.price = structure.surface()
                                searchState.flags.isDirty = false
                                searchState.flags.isOpen = false
                            }
                            ChooserTab.SHADES -> {
                                searchState.price = structure.surface()
                                searchState.flags.isDirty = structure.shadeOpacityStyle() == ShadeOpacityStyle.ACTIVABLE
                                searchState.flags.isOpen = structure.shadeRotationStyle() == ShadeRotationStyle.ACTIVABLE
                            }
                            ChooserTab.THEMES -> {
                                searchState.price = null
                                searchState.flags.isDirty = false
                                searchState.flags.isOpen = false
                            }
                            else -> throw IllegalArgumentException("Unsupported chooser type : " + chooserType?.name)
                        }
                    }
                    else -> {
                    }
                }
            }
            // Runs even when the hash matched, since section was reset above and isFiltered is
            // true.
            loadData()
        }
    }

    /**
     * Only the accessories mode handles this, passing the item to the chooser page's unselectItem;
     * every other mode throws.
     */
    override fun onPartSelected(partItem: DorraRenItem, position: Int) {
        when(chooserType) {
            ChooserTab.ACCESSORIES -> AppController.getApiClient().chooserPage.unselectItem(partItem)
            else -> throw IllegalArgumentException("Unsupported chooser type : " + chooserType?.name)
        }
    }

    /**
     * Toggles the item against the current list from the private items getter: if absent it is
     * applied to the section with the selection presenter's auto-apply mode, otherwise it is
     * unselected. The targets mode throws.
     */
    override fun onPartDeselected(partItem: DorraRenItem, position: Int) {
        when(chooserType) {
            ChooserTab.ACCESSORIES,
            ChooserTab.SHADES,
            ChooserTab.THEMES -> {
                val items = items
                val removeMode = items.contains(partItem)
                if (!removeMode) {
                    AppController.getApiClient().chooserPage
                        .applyItem(partItem, section!!,
                            AppController.getApiClient().selectionPresenter.autoApplyMode
                        )
                    // Reading partChoosers recomputes the list after the apply and, as a side
                    // effect, updates the title filter and pushes the parts to every chooser; its
                    // first part then drives applyAccessorySelection as a changed, non-removing
                    // selection.
                    val parts = partChoosers
                    if (parts.isNotEmpty()) {
                        applyAccessorySelection(parts, false, true)
                    }
                }
                else {
                    AppController.getApiClient().chooserPage.unselectItem(partItem)
                    // Here the whole pre-removal list is passed with remove true, so the first
                    // item of that list is the one sent to setAccessory.
                    applyAccessorySelection(items, removeMode, true)
                }
            }
            else -> throw IllegalArgumentException("Unsupported chooser type : " + chooserType?.name)
        }
    }

    /**
     * The !! runs before the ready check, so a null category throws even when not ready. The item
     * id is the index of the category's section in searchState.items, which is -1 when that
     * section is not listed.
     */
    override fun onItemChanged(category: Category2?, listId: Int) {
        val navItem = category!!
        if (!ready) {
            return
        }
        val navController = searchState.itemsState
        if (navController != null) {
            navController.display(
                    ContentNavigationItem(
                        searchState.items.indexOf(navItem.section).toLong(),
                        navItem
                    )
                )
        }
    }

    /**
     * True only while a search is active and the top navigation item shows search results;
     * fetchItemsSingle passes this to the shades search.
     */
    override fun hasShades(): Boolean {
        return searchState.isSearchActive && shouldShowSearchResults()
    }

    /**
     * Item fetch for the current section by mode; section must be set, and the shades call also
     * needs price, or the !! throws. The targets mode throws.
     */
    private fun fetchItemsSingle(displaySearchResults: Boolean): Single<SearchResult> {
        when(chooserType) {
            ChooserTab.ACCESSORIES -> return AppController.getApiClient().chooserPage
                .searchShades(section!!)
            ChooserTab.SHADES -> return AppController.getApiClient().chooserPage
                .searchPartsWithPrice(section!!, searchState.price!!, displaySearchResults)
            ChooserTab.THEMES -> return AppController.getApiClient().chooserPage.searchParts(section!!)
            else -> throw IllegalArgumentException("Unsupported chooser type : " + chooserType?.name)
        }
    }

    /**
     * Recomputed from searchState.items on every read by the chooser page call for the mode, so
     * two reads can differ if the state changed between them.
     */
    private val items: List<DorraRenItem>
        get() = when(chooserType) {
            ChooserTab.ACCESSORIES -> AppController.getApiClient().chooserPage
                .searchItems(section!!, searchState.items)
            ChooserTab.SHADES -> AppController.getApiClient().chooserPage
                .chooserItems(section!!, searchState.items)
            ChooserTab.THEMES -> AppController.getApiClient().chooserPage
                .flattenItems(searchState.items)
            else -> throw IllegalArgumentException("Unsupported chooser type : " + chooserType?.name)
        }

    /**
     * Forces a reload; loadData still does nothing unless a shade is selected.
     */
    override fun clearResults() {
        searchState.isFiltered = true
        loadData()
    }

    /**
     * Not a plain getter: each read recomputes the items, updates state.filter, may post a screen
     * refresh and pushes the list to every chooser. With no section it returns an empty list and
     * does none of this.
     */
    override val partChoosers: List<DorraRenItem>
        get() {
            val parts: List<DorraRenItem>
            val currentSection = section
            if (currentSection != null) {
                parts = items
                val items = parts
                val state = searchState
                val activity = activity
                var needRefresh = false
                // Only accessories and shades can show a title, each behind its own boolean
                // resource.
                val shouldShowTitle: Boolean = when(chooserType) {
                    ChooserTab.ACCESSORIES -> activity!!.resources.getBoolean(R.bool.enable_accessory_chooser_title_selection)
                    ChooserTab.SHADES -> activity!!.resources.getBoolean(R.bool.enable_shade_chooser_title_selection)
                    else -> false
                }

                // Title off: filter is cleared. Title on: filter becomes the first item's name
                // with categories, or is cleared when there are no items. A refresh is flagged on
                // any clearing of a set filter, and always when the title is set, even to the same
                // value.
                if (!shouldShowTitle) {
                    if (state.filter != null) {
                        needRefresh = true
                        state.filter = null
                    }
                } else if (!items.isEmpty()) {
                    needRefresh = true
                    state.filter = items[0].part().nameWithCategories()
                } else if (state.filter != null) {
                    needRefresh = true
                    state.filter = null
                }

                // The refresh is posted only once ready; the filter is updated either way.
                if (needRefresh && ready) {
                    activity!!.runOnUiThread(ScreenRefreshRunnable(this))
                }

                for (volatileShadeChooser in listeners.allListeners) {
                    volatileShadeChooser.setParts(items)
                }
                return parts
            }
            parts = emptyList()
            return parts
        }

    /**
     * While selectable, search results never show. Otherwise all three must hold: isVisible, a top
     * navigation item, and a display mode that shows search results.
     */
    private fun shouldShowSearchResults(): Boolean {
        val navItem: ContentNavigationItem?
        if (searchState.isSelectable) {
            navItem = null
        } else {
            navItem = searchState.itemsState?.top
        }
        return searchState.flags.isVisible && navItem != null && navItem.displayMode.displaysSearchResults()
    }

    /**
     * Clears the text input view, refreshes every chooser, then posts refreshCurrent to the UI
     * thread; activity must be attached or the !! throws.
     */
    internal fun notifyViewsRefresh() {
        val secondary = listeners.secondaryListener
        secondary?.clear()
        for (volatileShadeChooser in listeners.allListeners) {
            volatileShadeChooser.refresh()
        }
        activity!!.runOnUiThread(this::refreshCurrent)
    }


    /**
     * Outside that search case, including search mode with no grouped results, the plain section
     * list is returned. An unknown category id in search mode gives an empty list.
     */
    override fun getItems(categoryId: Long?, searchMode: Boolean): List<Section> {
        var result: List<Section> = emptyList()
        val state = searchState
        if (searchMode && state.isSearchActive && !state.itemsByCategory.isEmpty()) {
            // Search results are grouped by category: all of them when no category is given
            if (categoryId == null) {
                result = state.itemsByCategory.values.flatten()
            } else if (state.itemsByCategory.containsKey(categoryId)) {
                result = state.itemsByCategory[categoryId]!!
            }
        } else {
            result = state.items
        }
        return result
    }

    /**
     * Only acts in the accessories mode when the first item is an accessory model; shades and
     * themes do nothing, targets throw. A change uses openShadeChooserOnFirstClick; otherwise the
     * chooser opens only on first load with useShadeChooserAsDefault. E.g. changed false,
     * firstLoad true, default true gives true; the same after onSearchClosed has cleared firstLoad
     * gives false.
     */
    private fun applyAccessorySelection(
        lastSelection: List<DorraRenItem>,
        remove: Boolean,
        changed: Boolean,
    ) {
        when (chooserType) {
            ChooserTab.ACCESSORIES -> {
                val item: DorraRenItem? = lastSelection.firstOrNull()
                if (item != null && item.part()
                        .partType() == ModelType.accessory) {
                    val openController = if (changed) {
                        openShadeChooserOnFirstClick
                    }
                    else {
                        firstLoad && useShadeChooserAsDefault
                    }
                    AppController.getApiClient()
                        .setAccessory(
                            item.part() as Accessory,
                            remove,
                            openController)
                }
            }
            ChooserTab.SHADES,
            ChooserTab.THEMES -> return
            else -> throw IllegalArgumentException("Unsupported chooser type : " + chooserType?.name)
        }
    }

    /**
     * Collapses the expanded state; showProgress expands it again.
     */
    override fun onSearchOpened() {
        searchState.isExpanded = false
    }

    /**
     * Applies the current first part as an unchanged selection, then clears firstLoad so later
     * closings no longer open the chooser by default. Reading partChoosers here also refreshes the
     * filter and chooser parts.
     */
    override fun onSearchClosed() {
        val selection = partChoosers
        if (!selection.isNullOrEmpty()) {
            applyAccessorySelection(selection, false, false)
        }
        firstLoad = false
    }

    /**
     * Works from the state's top navigation item, not the passed list. sectionId stays 0 when the
     * category has no group, and a category id is taken only when a category is found for the
     * page.
     */
    override fun onNavigationChanged(newNavigation: java.util.ArrayList<ContentNavigationItem>) {
        val navController = searchState.itemsState
        val currentPage = navController?.top
        if (currentPage != null) {
            val category = currentPage.findCategory(searchState)
            var sectionId: Long = 0
            val categoryId: Long?
            if (category != null) {
                val section = category.group
                if (section != null) {
                    sectionId = section.id
                }
                categoryId = currentPage.itemId
            } else {
                categoryId = null
            }
            // The shade search is told the new position only when a category was found.
            if (categoryId != null) {
                val search: ShadeSearch? = searchState.shadeSearch
                search?.setSectionAndCategory(sectionId, categoryId)
            }
            // Reloads only when the page shows search results during an active search and either
            // no category was found or no cached group exists for it; a cached category is served
            // by getItems without a fetch.
            if (currentPage.displayMode.displaysSearchResults() && searchState.isSearchActive) {
                val state = searchState
                val itemsById = state.itemsByCategory
                val loadData =
                    categoryId == null || !itemsById.containsKey(categoryId)
                if (loadData) {
                    searchState.isFiltered = true
                    loadData()
                }
            }
        }
    }

    /**
     * Restores what saveSearchState wrote. A missing configuration id reads as -1; a
     * SQLDataException is reported silently and leaves configuration null. isFiltered is set so
     * the next loadData fetches again.
     */
    override fun restoreSearchState(savedState: Bundle) {
        searchState.configuration = null
        val configurationId = savedState.getLong(keyFor("ChooserController_CONFIGURATION_KEY"), -1)
        try {
            val configuration = DataLayerManager.getInstance().configurations.loadConfigurationById(configurationId)
            if (configuration != null) {
                searchState.configuration = configuration
            }
        }
        catch (re: SQLDataException) {
            ErrorReport(ReportType.SILENT, re).report()
        }
        searchState.price =
            (savedState.getSerializable(keyFor("ChooserController_SURFACE_TO_FILL_KEY")) as BigDecimal?)
        searchState.searchText =
            (savedState.getSerializable(keyFor("ChooserController_GUIDANCE_KEY")) as String?)
        searchState.searchQuery =
            (savedState.getSerializable(keyFor("ChooserController_GUIDANCE_SECTION_KEY")) as String?)
        val flags = searchState.flags
        // The flags entry must be present, or the !! throws; saveSearchState always writes it.
        // Values are copied into the existing flags object rather than replacing it.
        val viewFlags = savedState.getSerializable(keyFor("ChooserController_VIEW_CONFIGURATION_KEY")) as ShadeSearchFlags?
        flags.isVisible = viewFlags!!.isVisible
        flags.isEnabled = viewFlags.isEnabled
        flags.isOpen = viewFlags.isOpen
        flags.isDirty = viewFlags.isDirty
        searchState.isExpanded = false
        searchState.isFiltered = true
    }

    /**
     * Configuration, price, guidance text and query are written only when non-null; on restore the
     * absent ones read back as null, and the configuration id as -1.
     */
    override fun saveSearchState(outState: Bundle) {
        val state = searchState
        val configuration = state.configuration
        if (configuration != null) {
            outState.putLong(keyFor("ChooserController_CONFIGURATION_KEY"), configuration.instanceId())
        }
        val surfaceToFill = state.price
        if (surfaceToFill != null) {
            outState.putSerializable(keyFor("ChooserController_SURFACE_TO_FILL_KEY"), surfaceToFill)
        }
        val searchText = state.searchText
        if (searchText != null) {
            outState.putSerializable(keyFor("ChooserController_GUIDANCE_KEY"), searchText)
        }
        val searchHint = state.searchQuery
        if (searchHint != null) {
            outState.putSerializable(keyFor("ChooserController_GUIDANCE_SECTION_KEY"), searchHint)
        }
        outState.putSerializable(keyFor("ChooserController_VIEW_CONFIGURATION_KEY"), state.flags)
    }

    /**
     * Updates the action buttons only once ready. BACK is raw-enabled unless at root or the flags
     * are enabled; the screen counts as at root only when the primary view's search is hidden and
     * the navigation controller is at its root. SEARCH follows shouldShowSearchResults and stays
     * pinned while search is active.
     */
    override fun bindItem(item: ContentNavigationItem, direction: AnimationDirection?) {
        item as ContentNavigationItem
        if (ready) {
            val state = searchState
            val buttonStates = state.buttonStates
            val enabled = state.flags.isEnabled
            val primary = listeners.primaryListener
            val canSearch = primary != null && primary.isSearchVisible()
            val navController = state.itemsState
            val atRoot = !canSearch && navController != null && navController.isAtRoot
            buttonStates.setRawState(ShadeChooserAction.BACK, !atRoot && !enabled)
            buttonStates.setRawState(ShadeChooserAction.SEARCH, shouldShowSearchResults())
            buttonStates.setPinned(ShadeChooserAction.SEARCH, searchState.isSearchActive)
            if (primary != null) {
                primary.showSearch()
            }
        }
    }
    /**
     * Fetches only when a shade is selected and a reload is pending. With a cached section it
     * fetches items directly; otherwise it first resolves the section for the shade by mode,
     * stores it and then fetches. The result goes to ChooserResultConsumer or ErrorStopConsumer,
     * and onSuccess, passed on as the load's onDone, clears the pending flag.
     */
    private fun loadData() {

        val selectedShade = selectedShade

        if (selectedShade != null && searchState.isFiltered) {
            val onSuccess = {
                searchState.isFiltered = false
            }

            for (volatileShadeChooser in listeners.allListeners) {
                volatileShadeChooser.hideLoader()
            }

            val observable: Single<SearchResult> =
                if (section != null) {
                    fetchItemsSingle(hasShades())
                }
                else {
                    // If the lookup completes empty, toSingle signals NoSuchElementException,
                    // which reaches ErrorStopConsumer.
                    val found: Maybe<ChooserConfiguration> = selectedShade.let {
                        when(chooserType){
                            ChooserTab.ACCESSORIES -> AppController.getApiClient().chooserPage.observeSectionsFor(it)
                            ChooserTab.SHADES -> AppController.getApiClient().chooserPage.observeTargets(it)
                            ChooserTab.THEMES -> AppController.getApiClient().chooserPage.observeChooser(it)
                            else -> throw IllegalArgumentException("Unsupported chooser type : " + chooserType?.name)
                        }
                    } ?: Maybe.empty<ChooserConfiguration>()

                    // Search visibility is recomputed for the new section: off by default, on only
                    // when part chooser search is enabled by resource and at least one entry is
                    // visible. hasShades is read after this, so it sees the new flag.
                    found.flatMapSingle { result ->
                        searchState.flags.isVisible = false
                        section = result

                        val activity = activity!!
                        if(activity.resources.getBoolean(R.bool.enable_part_chooser_search)) {
                            val visible = section!!.entries.any{ item -> item.visible }
                            if (visible) {
                                searchState.flags.isVisible = true
                            }
                        }
                        fetchItemsSingle(hasShades())
                    }.toSingle()
                }
            // Replaces any running DATA load; count loads are unaffected.
            subscriptions.load(LoadType.DATA, onSuccess) {
                observable
                .subscribe(ChooserResultConsumer(this), ErrorStopConsumer(this))
            }
        }
    }

    /** Runs [block] as the load of [key], cancelling the previous load of that key; [onDone] ends it. */
    private fun SubscriptionBag.load(key: LoadType, onDone: () -> Unit = {}, block: ChooserHolder.() -> Disposable) =
        replaceWith(key) { ChooserHolder(this@ShadeFlow, onDone).block() }

    /**
     * Backed by a concurrent set, so adding or removing a view while a loop walks the set does not
     * throw ConcurrentModificationException.
     */
    internal class Listeners {
        var primaryListener: SearchableScreen? = null
        var secondaryListener: TextInputScreen? = null
        val allListeners: MutableSet<DorraRenScreen> = Sets.newConcurrentHashSet()
    }
}
