/*
 * Hosts a chooser screen as a fragment: a horizontal strip of tabs above a content area whose
 * child fragment is the navigation for the selected tab. On attach it takes three tab controllers
 * (accessories, shades, themes) from the base controller and listens to them and to AppController.
 * Their chooser configurations come in through applyChooserConfiguration, which rebuilds the tabs
 * list for one chooser type. refreshTabs then pushes that list to the ChooserTabAdapter and may
 * pick a new tab, and selectTab swaps the child fragment in contentContainer. Work that touches
 * views is queued with runWhenViewPresent or withView, so these calls can come before the view
 * exists.
 */
package com.talrerel.osmose.android.activities.fragments.visualization.choosers

import android.content.Context
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.configurator3.getFlavorString as localizedString
import app.configurator3.getFlavorString as stringOf
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import app.ar.visualization.CloseTitleBar
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.ChooserNavigationAccessories
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.ChooserNavigationShades
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.ChooserNavigationTargets
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.ChooserNavigationThemes
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.ChooserNavigation_Base
import app.chooser.search.HideSearchAction
import app.ui.dorraren.ChooserTabAdapter
import app.controller.ShadeChooserScreen as ChooserController
import app.controller.SearchableScreen
import app.listener.SelectionListener
import com.talrerel.osmose.android.jcbordelet.R
import app.chooser.items.ChooserMenuItem
import app.chooser.items.ConfigurationMenuItem as ChooserTabItem
import app.chooser.items.MainMenuItem
import app.chooser.items.TargetMenuItem
import app.catalog.actions.AnimationBuilder
import app.catalog.actions.AnimationMode
import app.catalog.actions.AnimationType
import app.catalog.actions.ViewUtils
import app.showcase.BaseContent
import app.adapter.BaseItemAdapter
import app.adapter.ItemsUpdateRunnable
import app.adapter.RecyclerBuilder
import app.adapter.SelectionActionModeCallback
import d.a.a.a.b.o2.listitem.SortableItem
import androidx.recyclerview.widget.LinearLayoutManager
import com.talrerel.osmose.android.util.views.TalrerelImageButton
import com.talrerel.osmose.android.util.views.TalrerelTextView
import com.talrerel.osmose.android.util.views.layouts.TalrerelFrameLayout
import com.talrerel.osmose.android.util.views.layouts.TalrerelLinearLayout
import app.dorraren.DorraRen
import app.configuration.ConfigPoint as ConfigurationToolboxTarget
import app.view.AccessoryActions
import app.controller2.AppController
import app.controller2.AppImplementation.MenuSection as Refreshable
import app.configurator.SceneController
import com.talrerel.osmose.core.model.objects.runtime.configuration.ConfigurableTarget
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.utils.parts.AutoApplyMode
import kotlin.math.max
import unnamed.ChooserClickListener
import app.configurator.chooser.NoToolboxClickListener
import app.configurator.chooser.ChooserContentUpdate
import app.configurator.chooser.ChooserStateUpdate
import app.navigation.content.ContentNavigationItem
import app.configurator.chooser.ChooserFragmentReplace
import app.configurator.chooser.FragmentRemove

/**
 * Holds the tab list, the current tab and a per-tab cache of navigation fragments, and implements
 * the accessory, search, data-change and selection callbacks that keep them in step. In BOTH mode,
 * adding or replacing an accessory moves the chooser toward the shades tab.
 */
class Chooser_Container() : BaseFragment<Chooser_Container.ChooserViewHolder>(), AccessoryActions, SearchableScreen, BaseItemAdapter.DataListener, SelectionListener {
    /**
     * Filled in onAttach with exactly three entries, keyed by tab type, and emptied in onDetach,
     * so lookups with !! in other methods need the fragment to be attached.
     */
    val controllersByType = mutableMapOf<DorraRen.ChooserTab, ChooserController>()
    /**
     * Read once from the fragment arguments on first access. The cast to a non-null type fails
     * when the "ToolChooserTargetKey" argument is absent.
     */
    private val targetLazy = lazy {
        arguments?.getSerializable("ToolChooserTargetKey") as ConfigurationToolboxTarget
    }
    /**
     * Chooser types that applyChooserConfiguration accepts; a configuration whose type is not
     * listed here leaves the tabs untouched.
     */
    val supportedTypes: MutableList<DorraRen.ChooserTab> = mutableListOf()
    var adapter: ChooserTabAdapter? = null
    /**
     * The real tabs in display order. A synthetic main-menu item that refreshTabs may add is kept
     * out of this list and only sent to the adapter.
     */
    val tabs: MutableList<ChooserMenuItem> = mutableListOf()
    var currentTab: ChooserMenuItem? = null
    /**
     * Caches one navigation fragment per tab so that reselecting a tab reuses it. refreshTabs
     * drops the entries whose tab is no longer in tabs.
     */
    val navigationByTab = mutableMapOf<ChooserMenuItem, ChooserNavigation_Base>()
    private var configurationTarget: ConfigurationToolboxTarget? = null
    var pendingTarget: ConfigurationToolboxTarget? = null
    var chooserState: DorraRen.ChooserRequest? = null
    /**
     * Set when a shades tab was asked for before one existed. applyChooserConfiguration selects
     * the shades tab once a SHADES configuration arrives, and selectTab clears the flag.
     */
    private var shadesPending: Boolean = false
    /**
     * Both flags are computed once by ChooserContainerFlagProvider on first read and stay fixed
     * for the life of the fragment.
     */
    private val fullscreen: Boolean by lazy(ChooserContainerFlagProvider(1, this))
    private val tabsVisible: Boolean by lazy(ChooserContainerFlagProvider(0, this))
    internal val isFullscreen: Boolean get() = fullscreen
    private var selectionTracker: SelectionActionModeCallback<SortableItem<*, *>>? = null

    companion object {
        /**
         * Shared by every instance of the container: ChooserViewHolder.setExpanded writes the
         * user's last choice here, so a later view holder opens its tools the same way.
         */
        private var autoOpenToolsCache: Boolean? = null

        /**
         * Maps a switch to an auto-apply mode. Enabled with the switch checked gives
         * FORCE_AUTOAPPLY, enabled and unchecked gives FORCE_NO_AUTOAPPLY, and disabled gives
         * DEFAULT whatever the switch shows.
         */
        fun autoApplyMode(enabled: Boolean, switch: SwitchCompat): AutoApplyMode =
            if (enabled) {
                if (switch.isChecked) AutoApplyMode.FORCE_AUTOAPPLY else AutoApplyMode.FORCE_NO_AUTOAPPLY
            } else
                AutoApplyMode.DEFAULT

        /**
         * The part chooser shown in this activity, if any: the visualization screens add it to
         * their child fragments under "DorraRenFragmentTag".
         */
        fun FragmentActivity.getContainerFragment(): Chooser_Container? {
            // Searches one level down only: the child managers of the activity's top-level
            // fragments, and it returns the first match.
            for (host in supportFragmentManager.fragments) {
                val found = host.childFragmentManager.findFragmentByTag("DorraRenFragmentTag")
                if (found is Chooser_Container) return found
            }
            return null
        }
    }

    /**
     * True while the target type uses in-app configuration and no concrete target has been chosen
     * yet. That is every in-app type except TARGET_SHADES_IN_APP_CONFIG, the only type for which
     * getInAppConfigTarget returns a target.
     */
    override fun isSearchVisible(): Boolean =
        getConfigurationTarget().type.usesInAppConfig && getInAppConfigTarget(getConfigurationTarget()) == null

    /**
     * Decides whether this screen handles the request itself (true) or leaves it to the fallback
     * passed in as defaultValue. Without a view holder the first lambda gives false.
     */
    override fun isEnabled(): Boolean {
        return withViewHolder({ false }) { defaultValue ->
            val state = chooserState
            if (state != null) {
                // In BOTH mode, when the current tab is not the first one, the request returns to
                // the first tab and nothing more is done. For example, with tabs [Accessories,
                // Shade1] and Shade1 current, Accessories is selected.
                if (state.mode == DorraRen.ChooserRequest.ChooserMode.BOTH && tabs.indexOf(currentTab) > 0 && tabs.isNotEmpty()) {
                    onItemSelected(tabs[0])
                    return@withViewHolder true
                }
                // Next, when targets still need picking, they are reopened and the request counts
                // as handled. Otherwise the fallback decides.
                if (!openTargetsIfNeeded())
                    defaultValue()
                else
                    true
            } else
                defaultValue()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The adapter must exist before onCreateView and refreshTabs use it with !!, and the
        // selection tracker is built around it, so both are made here.
        this.adapter = ChooserTabAdapter(this, this)
        selectionTracker = SelectionActionModeCallback(adapter!!, SelectionActionModeCallback.SelectionMode.MULTIPLE_SELECTION)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        AppController.getInstance().addListener(this)
        // Each cast assumes the base controller's tab for that navigation section is a
        // ShadeChooserScreen. The base controller must be set before attach.
        controllersByType[DorraRen.ChooserTab.ACCESSORIES] = controller!!.getTab(ChooserNavigationAccessories.section) as ChooserController
        controllersByType[DorraRen.ChooserTab.SHADES] = controller!!.getTab(ChooserNavigationShades.section) as ChooserController
        controllersByType[DorraRen.ChooserTab.THEMES] = controller!!.getTab(ChooserNavigationThemes.section) as ChooserController

        // Registers as a listener with each tab controller; onDetach removes the same listeners
        // before clearing the map.
        for (controller in controllersByType.values) {
            controller.addListener(this)
        }
    }

    /**
     * Asks the configuration-point controller to refresh.
     */
    override fun setFilters(vararg refreshables: Refreshable) {
        AppController.apiClient().configPointController().refresh()
    }

    override fun onDetach() {
        AppController.getInstance().removeListener(this)
        // Unregistering has to come before clear(), because once the map is empty the controllers
        // can no longer be reached.
        for (controller in controllersByType.values)
            controller.removeListener(this)
        controllersByType.clear()
        super.onDetach()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // One color resource drives the backgrounds and tints of the whole chooser. The fullscreen
        // variant is picked from the flag fixed at creation.
        val background = if (fullscreen) R.color.part_chooser_background_fullscreen else R.color.part_chooser_background
        controllersByType.values.forEach {
            // The !! needs every controller to have a search state by the time the view is
            // created.
            it.searchState!!.isExpanded = true
            it.setSelectedTab(background)
        }

        val ret = inflateView(inflater, container, savedInstanceState, R.layout.fragment_part_chooser__container)
        withView {
            // Number of grid columns for the current chooser mode, used only to size the landscape
            // panel. BOTH takes the larger of the accessory and shade counts, so with 3 and 2 it
            // gives 3. No state gives 1, and any mode not listed throws.
            fun getColumns(): Int {
                val count = when (chooserState?.mode) {
                    null -> 1
                    DorraRen.ChooserRequest.ChooserMode.ACCESSORIES -> resources.getInteger(R.integer.part_chooser_accessories_recyclers_columns)
                    DorraRen.ChooserRequest.ChooserMode.ACCESSORY_SHADES,
                    DorraRen.ChooserRequest.ChooserMode.STRUCTURE_SHADES -> resources.getInteger(R.integer.part_chooser_shades_recyclers_columns)
                    DorraRen.ChooserRequest.ChooserMode.THEMES -> resources.getInteger(R.integer.part_chooser_themes_recyclers_columns)
                    DorraRen.ChooserRequest.ChooserMode.BOTH -> max(
                        resources.getInteger(R.integer.part_chooser_accessories_recyclers_columns),
                        resources.getInteger(R.integer.part_chooser_shades_recyclers_columns)
                    )
                    else -> throw IllegalArgumentException("Unsupported chooser mode : ${chooserState?.mode}")
                }
                return count
            }

            // The root and content container are sized for three layouts: fullscreen fills the
            // parent, portrait spans the width at a fixed chooser height, and landscape uses a
            // fixed width at full height.
            val params = root.layoutParams
            val toolsParams = contentContainer.layoutParams
            if (fullscreen) {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT
                params.height = ViewGroup.LayoutParams.MATCH_PARENT
                toolsParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                toolsParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            } else if (!isLandscape) {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                toolsParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                toolsParams.height = resources.getDimensionPixelOffset(R.dimen.part_chooser_height)
            } else {
                // In landscape, more than one column switches to the wider fixed width. For
                // example, THEMES mode with a column count of 2 uses
                // part_chooser_multiple_columns_width.
                val columns = getColumns()
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT
                params.height = ViewGroup.LayoutParams.MATCH_PARENT
                val fixedWidth =
                    if (columns > 1)
                        R.dimen.part_chooser_multiple_columns_width
                    else
                        R.dimen.part_chooser_width
                toolsParams.width =
                    resources.getDimensionPixelOffset(fixedWidth)
                toolsParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            }
            // The same color is set on the background view and tinted onto the tools container,
            // the arrow button, the header and its close view, so they blend into one surface.
            background.let {
                backgroundView.setBackgroundResource(it)
                toolsContainer.setBackgroundTint(AppCompatResources.getColorStateList(context, it))
                arrowButton.setBackgroundTint(AppCompatResources.getColorStateList(context, it))

                headerPresenter.apply {
                    root.setBackgroundResource(it)
                    closeView().setBackgroundTint(AppCompatResources.getColorStateList(context, it))
                }
            }

            closeButton.setOnClickListener(ChooserClickListener(0, this@Chooser_Container))
            // Exactly one of the two tab controls is shown. When display_part_chooser_tabs is true
            // the button is used and the tab view is hidden; otherwise the roles swap. In
            // fullscreen the chosen control is hidden too.
            val (visibleTabsView, hiddenTabs) = if (resources.getBoolean(R.bool.display_part_chooser_tabs))
                Pair(tabsButton, tabsView)
            else
                Pair(tabsView, tabsButton)
            visibleTabsView.apply {
                visibility = if (fullscreen) View.GONE else View.VISIBLE
                setOnClickListener(NoToolboxClickListener)
            }
            hiddenTabs.visibility = View.GONE
            headerPresenter.setContentShown(fullscreen, false)
            expandButton.setOnClickListener(ChooserClickListener(1, this@Chooser_Container))
            // The tab strip scrolls horizontally. The container is its data listener, so each data
            // change ends in refreshSelection.
            val chooserAdapter = adapter!!
            val manager = LinearLayoutManager(recycler.context, RecyclerView.HORIZONTAL, false)
            val builder = RecyclerBuilder()
            builder.recyclerView = recycler
            builder.adapter = chooserAdapter
            builder.layoutManager = manager
            recycler.layoutManager = builder.layoutManager
            builder.setDataListener(this@Chooser_Container)
            addRecyclerBuilder(builder)
            // Called last so that the content update for the target queued here runs against a
            // fully wired view.
            applyConfigurationTarget(getConfigurationTarget())
        }
        return ret
    }

    /**
     * Stores the target and queues the content update for when the view exists. userRequested is
     * passed through to ChooserContentUpdate.
     */
    fun applyConfigurationTarget(configurationTarget: ConfigurationToolboxTarget, userRequested: Boolean = false) {
        // The config-point controller is reset only when an existing target is being replaced by
        // one that uses in-app configuration. The first call, made while the field is still null,
        // never resets it.
        if (this.configurationTarget != null && configurationTarget.type.usesInAppConfig) {
            AppController.apiClient().configPointController().reset()
        }
        this.configurationTarget = configurationTarget
        runWhenViewPresent(ChooserContentUpdate(this, configurationTarget, userRequested))
    }

    /**
     * Removes every tab that ChooserContainerMatchingFilter matches for chooserType. Callers then
     * call refreshTabs so the adapter and the current tab follow.
     */
    fun setSelectedTab(chooserType: DorraRen.ChooserTab) {
        tabs.removeAll(ChooserContainerMatchingFilter(chooserType))
    }

    fun selectTab(tab: ChooserMenuItem?, ignoreState: Boolean, userRequested: Boolean) {
        // A main-menu tab never becomes currentTab. Choosing it only hides the search of the
        // current tab's navigation, and the content stays where it is.
        if (tab?.kind == ChooserMenuItem.ItemKind.MAIN_MENU) {
            currentTab?.let {
                val navigation = getOrCreateNavigation(it)
                navigation.withView(HideSearchAction(navigation))
            }
            return
        }
        currentTab = tab
        // Any real selection, including null, cancels a pending shades request and empties the
        // search items of every controller.
        shadesPending = false
        controllersByType.forEach {
            it.value.searchState!!.searchItems.clear()
        }
        // The selection refresh, the toggle update and the fragment transaction wait until the
        // view exists, because the transaction targets contentContainer by its id.
        runWhenViewPresent {
            refreshSelection()
            runWhenViewPresent(ChooserContainerToggleUpdater(this@Chooser_Container))

            if (tab != null)
                inTransaction(ChooserFragmentReplace(ignoreState, userRequested, this@Chooser_Container, this, tab))
            else {
                // A null tab leaves the content area empty by removing whatever fragment it holds.
                childFragmentManager.findFragmentById(contentContainer.id)?.let {
                    inTransaction(FragmentRemove(it))
                }
            }
        }
    }

    /**
     * A navigation of this container displayed [navigationItem]: the tools and guidance of the
     * header follow it, once the view is present.
     */
    fun onNavigationItemSelected(fragment: Fragment, screen: ChooserController, navigationItem: ContentNavigationItem) {
        runWhenViewPresent(ChooserStateUpdate(this, fragment, screen, navigationItem))
    }

    /**
     * Builds a navigation only on the first request for a tab. A configuration tab maps by its
     * option, a target tab gets the targets navigation, and any other kind throws.
     */
    fun getOrCreateNavigation(chooserTab: ChooserMenuItem) = navigationByTab.getOrPut(chooserTab) {
        when (chooserTab) {
            is ChooserTabItem ->
                when (chooserTab.option) {
                    DorraRen.ChooserTab.ACCESSORIES -> ChooserNavigationAccessories()
                    DorraRen.ChooserTab.SHADES -> ChooserNavigationShades().also {
                        it.arguments = Bundle().apply {
                            // The shades navigation is told which section to target through the
                            // "TargetedSection" argument. The argument is left out when the tab
                            // has no selection id.
                            chooserTab.selection?.id?.let { putLong("TargetedSection", it) }
                        }
                    }
                    DorraRen.ChooserTab.THEMES -> ChooserNavigationThemes()
                }
            is TargetMenuItem -> ChooserNavigationTargets()
            else -> throw IllegalArgumentException("Unsupported chooser tab $chooserTab")
        }
    }

    override fun clearAccessories() {}

    override fun showAccessoryDetails(newProgress: SceneController.LoadingStep) {}

    /**
     * In BOTH mode, adding an accessory moves to the shades tab, or marks it pending if the shades
     * tab is not built yet.
     */
    override fun addAccessory(accessory: Accessory) {
        withView {
            chooserState?.let {
                if (it.mode == DorraRen.ChooserRequest.ChooserMode.BOTH)
                    selectShadesTab()
            }
        }
    }

    override fun removeAccessory(accessory: Accessory) {
        withView {
            chooserState?.let {
                if (it.mode == DorraRen.ChooserRequest.ChooserMode.BOTH) {
                    // An accessory without shades drops the shade tabs and refreshes, so
                    // refreshTabs may pick another tab. Otherwise the shade tabs are removed too,
                    // and the shades controller is given the part targets of the accessory for the
                    // loaded part.
                    if (!accessory.hasShades()) {
                        setSelectedTab(DorraRen.ChooserTab.SHADES)
                        shadesPending = false
                        refreshTabs()
                    } else {
                        val chooserType = DorraRen.ChooserTab.SHADES
                        tabs.removeAll(ChooserContainerMatchingFilter(chooserType))
                        val shade = AppController.apiClient().choosers().partTargetsOf(accessory, it.partLoadingInfo.id)
                        val target = controllersByType[chooserType]!!
                        target.setSelectedShade(shade)
                    }
                }
            }
        }
    }

    override fun replaceAccessory(productId: Long, accessory: Accessory) {
        withView {
            chooserState?.let {
                val target = it.partLoadingInfo
                // Reacts only when the loaded part is the replaced product and the accessory's
                // parent location id equals that part's sequence. The shade tabs are then dropped
                // and rebuilt through refreshTabs.
                if (target != null && target.id == productId && target.sequence == accessory.relationship().location().parentId) {
                    setSelectedTab(DorraRen.ChooserTab.SHADES)
                    shadesPending = false
                    refreshTabs()
                }
            }
        }
    }

    override fun onItemSelected(tab: ChooserMenuItem) {
        // Tapping the tab that is already current runs the navigation's back handling:
        // NavigationBackAction when a view holder exists, and NavigationBackDefault otherwise.
        if (currentTab == tab) {
            val navigation = getOrCreateNavigation(tab)
            navigation.withViewHolder(
                ChooserNavigation_Base.NavigationBackDefault(navigation),
                ChooserNavigation_Base.NavigationBackAction(navigation)
            )
        } else {
            // A configurable-targets tab first tries to reopen target picking. When that happens
            // the tab is not selected.
            if (tab.kind == ChooserMenuItem.ItemKind.CONFIGURABLE_TARGETS && openTargetsIfNeeded())
                return
            selectTab(tab, false, false)
        }
    }

    override fun setSearchMode(configuration: DorraRen.ChooserConfiguration?) {
        applyChooserConfiguration(configuration)
    }

    /**
     * Returns a concrete target only for TARGET_SHADES_IN_APP_CONFIG, and null for every other
     * type.
     */
    fun getInAppConfigTarget(configurationTarget: ConfigurationToolboxTarget): ConfigurableTarget<*>? =
        if (configurationTarget.type == ConfigurationToolboxTarget.TargetType.TARGET_SHADES_IN_APP_CONFIG) configurationTarget.target else null

    override fun showSearch() {
        runWhenViewPresent(ChooserContainerToggleUpdater(this))
    }

    override fun hideSearch() {
        withView {
            // The selection label follows the filter of the current tab's search state. It is
            // shown when a filter exists and hidden when it does not.
            val selection = getCurrentTabInfo()?.filter
            val visible = selection != null
            // The label is animated only on a change of visibility, so repeated calls with the
            // same state do not replay the animation.
            if (selectionVisible != visible) {
                if (visible)
                    // The old text is cleared before the label expands. The new filter text is
                    // written after the animation starts.
                    selectionLabel.text = null
                AnimationBuilder(
                    selectionLabel,
                    if (visible) AnimationType.EXPAND_HEIGHT else AnimationType.COLLAPSE_HEIGHT,
                    null
                ).start()
                selectionVisible = visible
            }
            if (selection != null)
                ViewUtils.setTextSafely(selectionLabel, selection)
        }
    }

    override fun clearSearch() {
        withView {
            // The header title is built from the current tab's search state, and only when
            // display_part_chooser_guidance is true. An empty result becomes a null title.
            headerPresenter.setTitle(getCurrentTabInfo()?.let { state ->
                if (context.resources.getBoolean(R.bool.display_part_chooser_guidance)) {
                    val item = state.itemsState?.top
                    StringBuilder(20).apply {
                        // With no item on top of the navigation stack, the title is just the
                        // search text, or empty.
                        if (item == null) {
                            append(state.searchText ?: "")
                        } else {
                            when (item.displayMode) {
                                // The categories of a section and the items of a category show the
                                // search query first. The search text is used only if nothing was
                                // appended before it.
                                ContentNavigationItem.DisplayMode.CATEGORIES_OF_SECTION,
                                ContentNavigationItem.DisplayMode.ITEMS_OF_CATEGORY -> state.searchQuery?.let { append(it) }
                                else -> {}
                            }
                            if (isEmpty())
                                state.searchText?.let { append(it) }
                            // The found item's title goes on a second line under any query or
                            // search text already appended.
                            val creator = item.findItem(state)
                            if (creator != null && creator.title.isNotEmpty()) {
                                if (isNotEmpty())
                                    append('\n')
                                // long labels keep only their last 40 characters
                                val ongoingSearch: CharSequence =
                                    (creator.title as CharSequence).let {
                                        // Worked example: a 50-character title loses its first 10
                                        // characters, and the ellipsis string is put in front of
                                        // the remaining 40. A 40-character title is kept whole.
                                        if (it.length > 40)
                                            SpannableStringBuilder(it).run {
                                                delete(0, length - 40)
                                                insert(0, context.localizedString(R.string.inn_ellipsize_symbol))
                                            }
                                        else
                                            it
                                    }
                                append(ongoingSearch)
                            }
                        }
                    }.let { it.takeUnless { it.isEmpty() }?.toString() }
                } else
                    null
            }, true)
        }
    }

    /**
     * Only configuration tabs have a search state, which is taken from the controller for their
     * option. Target and main-menu tabs give null, and any other kind throws.
     */
    fun getCurrentTabInfo() = currentTab?.let { tab ->
        when (tab) {
            is ChooserTabItem -> controllersByType[tab.option]
            is TargetMenuItem, is MainMenuItem -> null
            else -> throw IllegalArgumentException("Unsupported chooser tab $tab")
        }
    }?.searchState

    /**
     * Called by the recycler's data listener set in onCreateView, so the highlighted tabs survive
     * adapter updates.
     */
    override fun onDataChanged() {
        refreshSelection()
    }

    fun selectShadesTab() {
        // Selects the first shades tab if there is one. Otherwise the request is remembered in
        // shadesPending until a SHADES configuration builds the tabs.
        tabs.find { it is ChooserTabItem && it.option == DorraRen.ChooserTab.SHADES }?.let {
            selectTab(it, false, false)
        } ?: run {
            shadesPending = true
        }
    }

    /**
     * Rebuilds the highlight from scratch: it clears the tracker, then marks the first visible
     * adapter item and the current tab's item as selected. Nothing happens before onCreate has
     * made the tracker.
     */
    fun refreshSelection() {
        selectionTracker?.let {
            it.clearSelection(false)
            val chooserAdapter = adapter!!
            val selected = chooserAdapter.getVisibleItems(false).firstOrNull()
            val current = currentTab?.let { chooserAdapter.TabItem(it)
            }
            selected?.let { item -> it.selectItem(item, true) }
            current?.let { item -> it.selectItem(item, true) }
        }
    }

    override fun createViewHolder(root: View): ChooserViewHolder = ChooserViewHolder(root)

    /**
     * Resolves the container's child views lazily, through ChooserContainerViewLookup,
     * ChooserContainerButtonLookup, ChooserContainerSwitchLookup or findView, the first time each
     * is read. It also holds the visibility state that the container compares before it animates.
     */
    class ChooserViewHolder(root: View) : BaseContent(root) {
        val backgroundView: View by lazy(ChooserContainerViewLookup(1, this))
        val closeButton: View by lazy(ChooserContainerViewLookup(0, this))
        val tabsView: View by lazy(ChooserContainerViewLookup(2, this))
        val menuButtonText: View by lazy(ChooserContainerViewLookup(3, this))
        val tabsButton: TalrerelImageButton by lazy(ChooserContainerButtonLookup(0, this))
        val expandButton: TalrerelImageButton by lazy(ChooserContainerButtonLookup(1, this))
        val headerPresenter: CloseTitleBar by lazy { CloseTitleBar(findView<View>(R.id.fragment_configurator_close_title_container)) }
        val selectionLabel: TalrerelTextView by lazy {
            findView<TalrerelTextView>(R.id.fragment_part_chooser_top_selection)
        }
        val contentContainer: ViewGroup by lazy {
            findView<ViewGroup>(R.id.fragment_part_chooser_main_content)
        }
        val toolsView: TalrerelLinearLayout by lazy {
            findView<TalrerelLinearLayout>(R.id.fragment_part_chooser_tools)
        }
        val toolsContainer: TalrerelFrameLayout by lazy {
            findView<TalrerelFrameLayout>(R.id.fragment_part_chooser_tools_container)
        }
        val arrowButton: TalrerelImageButton by lazy(ChooserContainerButtonLookup(2, this))
        val labelView: View by lazy(ChooserContainerViewLookup(4, this))
        val iconView: View by lazy(ChooserContainerViewLookup(5, this))
        val primarySwitch: SwitchCompat by lazy(ChooserContainerSwitchLookup(1, this))
        val secondarySwitch: SwitchCompat by lazy(ChooserContainerSwitchLookup(0, this))
        // Assigned in onCreate2. refreshTabs and hideSearch read these and the flags below, so
        // they need onCreate2 to have run.
        lateinit var recycler: RecyclerView
        lateinit var mainEmptyView: TalrerelTextView
        var headerVisible = false
        var initialVisibility = false
        @set:JvmName("assignExpanded")
        var expanded = false
        var guidanceVisible = false
        var selectionVisible = false
        var recyclerVisible: Boolean = false

        // Both the tab recycler and the empty view start hidden, matching recyclerVisible = false,
        // so the first refreshTabs fades them in only when there is something to show.
        override fun onCreate2(savedInstanceState: Bundle?) {
            recycler = (findView<RecyclerView>(R.id.fragment_part_chooser_main_buttons)).apply {
                visibility = View.GONE
            }
            // On tablets the tools container wraps its content and gets two rounded corners; on
            // phones it spans the width.
            toolsContainer.layoutParams.width = if (isTablet) ViewGroup.LayoutParams.WRAP_CONTENT else ViewGroup.LayoutParams.MATCH_PARENT
            ViewUtils.setBackgroundCornerRadius(
                toolsContainer,
                resources.getDimensionPixelOffset(R.dimen.button_rounded_radius).toFloat(),
                isTablet,
                isTablet,
                false,
                false
            )
            recyclerVisible = false
            mainEmptyView = findView<TalrerelTextView>(R.id.fragment_part_chooser_main_emptyview).apply {
                visibility = View.GONE
            }
            menuButtonText.visibility = if (resources.getBoolean(R.bool.configurator_menu_button_texts)) View.VISIBLE else View.GONE
            headerPresenter.onCreate2(savedInstanceState)
            arrowButton.setOnClickListener { setExpanded(!expanded) }
        }

        override fun onRelease() {
            headerPresenter.also {
            }
        }

        // Reads the resource default only until a value is cached in the shared companion field.
        // After any setExpanded call it returns the user's last choice instead.
        val isAutoOpenEnabled: Boolean
            get() = autoOpenToolsCache ?: resources.getBoolean(R.bool.auto_open_chooser_tools).also {
                autoOpenToolsCache = it
            }

        // A repeat call with the current value does nothing, so the animation and the cache write
        // happen only on a real change.
        fun setExpanded(expanded: Boolean) {
            if (this.expanded == expanded) return

            // The choice is stored in the shared cache before animating, so later containers use
            // it through isAutoOpenEnabled.
            autoOpenToolsCache = expanded
            this.expanded = expanded
            val animator = AnimationBuilder(
                toolsContainer,
                if (this.expanded) AnimationType.EXPAND_HEIGHT else AnimationType.COLLAPSE_HEIGHT,
                null
            )
            animator.setAnimType(AnimationMode.ANIMATE)
            animator.start()
            // The arrow points down when expanded and up when collapsed.
            arrowButton.setImageResource(if (this.expanded) R.drawable.ic_action_arrow_bottom else R.drawable.ic_action_arrow_top)
        }
    }

    /**
     * Reopens target picking by reapplying the same configuration target, but only while
     * isSearchVisible holds. The result tells the caller whether that happened.
     */
    fun openTargetsIfNeeded(): Boolean {
        return if (isSearchVisible()) {
            applyConfigurationTarget(getConfigurationTarget())
            true
        } else
            false
    }

    /**
     * Rebuilds the part of tabs owned by one chooser type, then refreshes the strip. A null
     * configuration clears all tabs first and only refreshes.
     */
    fun applyChooserConfiguration(chooserConfiguration: DorraRen.ChooserConfiguration?) {
        // Ignored once the fragment is detached, because the controller map has already been
        // cleared by then.
        if (isDetached)
            return
        if (chooserConfiguration == null) {
            tabs.clear()
        }
        if (getConfigurationTarget().type.usesInAppConfig && getInAppConfigTarget(getConfigurationTarget()) == null) {
            // The target tab is kept at index 0 and added at most once while a target is still to
            // be picked. Once one is chosen, the target tab is removed.
            if (tabs.firstOrNull { it is TargetMenuItem } == null) {
                tabs.add(0, TargetMenuItem(requireContext(), getConfigurationTarget().type))
            }
        } else {
            tabs.removeAll { it is TargetMenuItem }
        }
        chooserConfiguration?.let {
            it.type.also { chooserType ->
                if (supportedTypes.contains(chooserType)) {
                    val controller = controllersByType[chooserType]!!
                    // Shades give one tab per shade known to the shades controller. Accessories
                    // and themes give a single tab built with a null entry. For example, three
                    // shades give three ChooserTabItems.
                    val buttons = when (chooserType) {
                        DorraRen.ChooserTab.ACCESSORIES -> listOf(null)
                        DorraRen.ChooserTab.SHADES -> controller.shades.toList()
                        DorraRen.ChooserTab.THEMES -> listOf(null)
                    }.asSequence().map {
                        ChooserTabItem(chooserConfiguration, it)
                    }.toList()
                    // Tabs of the same type are replaced rather than appended, so applying the
                    // same configuration twice does not duplicate tabs.
                    tabs.removeAll(ChooserContainerMatchingFilter(chooserType))
                    tabs.addAll(buttons)
                    refreshTabs()
                    // A shades request made before these tabs existed is fulfilled here.
                    if (chooserType == DorraRen.ChooserTab.SHADES && shadesPending)
                        selectShadesTab()
                }
            }
        } ?: run {
            refreshTabs()
        }
    }

    /**
     * Pushes tabs to the adapter, updates the strip and the empty-state visibility, picks a tab
     * when the current one is no longer valid, and prunes stale navigations. Nothing happens until
     * onCreate has built the adapter.
     */
    fun refreshTabs() {
        adapter?.let { a ->
            runWhenViewPresent {
                // The strip is visible only when the fixed tabsVisible flag is set and there is at
                // least one tab. It is animated only when that visibility changes.
                val visible = tabsVisible && tabs.isNotEmpty()
                if (recyclerVisible != visible) {
                    AnimationBuilder(
                        recycler,
                        if (visible)
                            AnimationType.ALPHA_IN
                        else
                            AnimationType.ALPHA_OUT,
                        null
                    ).start()
                    recyclerVisible = visible
                }
                val emptyMode: AnimationMode
                val emptyAnimation: AnimationType
                // With no tabs, the empty view fades in with a placeholder chosen by chooser type:
                // no accessory, or no shade for shades and themes. With tabs present it is hidden
                // at once, without animation.
                if (tabs.isEmpty()) {
                    //show no results
                    val placeholder = when (getChooserType()) {
                        DorraRen.ChooserTab.ACCESSORIES -> stringOf(R.string.no_accessory)
                        DorraRen.ChooserTab.SHADES, DorraRen.ChooserTab.THEMES -> stringOf(R.string.no_shade)
                        else -> null
                    }
                    mainEmptyView.text = placeholder
                    emptyMode = AnimationMode.ANIMATE
                    emptyAnimation = AnimationType.ALPHA_IN
                } else {
                    emptyMode = AnimationMode.INSTANT
                    emptyAnimation = AnimationType.ALPHA_OUT
                }
                val emptyAnimator = AnimationBuilder(mainEmptyView, emptyAnimation, null)
                emptyAnimator.setAnimType(emptyMode)
                emptyAnimator.start()
            }
            val allTabs = ArrayList<ChooserMenuItem>()
            // A themes tab or a target tab serves as the main menu. When neither is present, a
            // synthetic MainMenuItem is placed first in the adapter list but never added to tabs.
            val mainMenuTab = tabs.find {
                if (it is ChooserTabItem) it.option == DorraRen.ChooserTab.THEMES else it is TargetMenuItem
            } ?: MainMenuItem(!getConfigurationTarget().type.includeAccessories).also {
                allTabs.add(it)
            }
            allTabs.addAll(tabs)
            allTabs.forEach {
                it.selectable = false
                it.active = true
            }
            // Every tab is shown active and not selectable except the main one. That one is
            // selectable and active only when there is exactly one real tab.
            mainMenuTab.selectable = true
            mainMenuTab.active = tabs.size == 1
            allTabs.map { a.TabItem(it) }.let {
                // The new items are posted to the adapter's handler rather than applied directly.
                a.handler.post(ItemsUpdateRunnable(a, it))
            }

            // A new tab is picked when the current one has vanished, or when it is a
            // configurable-targets tab and there are other tabs. For example, tabs [Target,
            // Shade1, Shade2] with Target current select Shade1, and userRequested is true because
            // the old tab was a target tab.
            val shouldSelectMainTab = !tabs.contains(currentTab) || tabs.size > 1 && (currentTab?.kind == ChooserMenuItem.ItemKind.CONFIGURABLE_TARGETS)
            if (shouldSelectMainTab) {
                // With several tabs the first non-target tab is taken; otherwise the only tab, or
                // null when tabs is empty, which clears the content area.
                selectTab(if (tabs.size > 1) {
                    tabs.firstOrNull { it.kind != ChooserMenuItem.ItemKind.CONFIGURABLE_TARGETS }
                } else tabs.firstOrNull(), true, currentTab?.kind == ChooserMenuItem.ItemKind.CONFIGURABLE_TARGETS)
            }

            // Keys are copied before removal so the map is not changed while it is being iterated.
            navigationByTab.keys.filter { tabs.contains(it).not() }.toList().forEach {
                navigationByTab.remove(it)
            }
        }
    }

    /**
     * Maps the request mode to the tab type that the empty-state text uses. BOTH counts as
     * accessories, and no state gives null.
     */
    fun getChooserType() : DorraRen.ChooserTab? {
        return when (chooserState?.mode) {
            DorraRen.ChooserRequest.ChooserMode.ACCESSORIES -> DorraRen.ChooserTab.ACCESSORIES
            DorraRen.ChooserRequest.ChooserMode.ACCESSORY_SHADES, DorraRen.ChooserRequest.ChooserMode.STRUCTURE_SHADES -> DorraRen.ChooserTab.SHADES
            DorraRen.ChooserRequest.ChooserMode.THEMES -> DorraRen.ChooserTab.THEMES
            DorraRen.ChooserRequest.ChooserMode.BOTH -> DorraRen.ChooserTab.ACCESSORIES
            else -> null
        }
    }

    /**
     * All reads of the target go through the lazy argument lookup, so the value stays the same for
     * the life of the fragment.
     */
    fun getConfigurationTarget() = targetLazy.value
}
