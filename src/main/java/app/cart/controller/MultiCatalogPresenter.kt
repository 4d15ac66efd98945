/*
 * Tracks which catalog tabs are present and which one is current, and pushes every change to a set
 * of registered navigators. Setting one of the three tab items adds or removes its tab. The first
 * non-null item also picks the current tab if none is set. A change of current tab chooses a slide
 * animation and sends every navigator back. bind2 recomputes fullscreen mode and restores tabs for
 * items set earlier, and setHeaderTitle pushes the search text to each navigator.
 */
package app.cart.controller

import app.catalog.view.CatalogHeaderView
import app.catalog.view.CatalogNavigator
import app.catalog.view.CatalogTab
import app.controller.NavigationScreen
import app.drawer.BaseActivity
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import kotlin.properties.Delegates

class MultiCatalogPresenter(instanceKey: NavigationScreen.ScreenPlacement) :
    ActivityFragmentBase(instanceKey), CatalogHeaderView {

    /**
     * A set, so registering the same navigator twice has no effect.
     */
    val observers = TabObservers()

    class TabObservers {
        val listeners = mutableSetOf<CatalogNavigator>()

        fun add(listener: CatalogNavigator) = listeners.add(listener)

        fun remove(listener: CatalogNavigator) = listeners.remove(listener)
    }

    /**
     * The callback runs after the new value is stored, and setting the same tab again is ignored.
     */
    var currentTab: CatalogTab? by Delegates.observable(null) { _, oldTab, newTab ->
        if (oldTab == newTab) return@observable
        // The slide direction follows the order of the tabs
        when(newTab?.ordinal ?: 0 > oldTab?.ordinal ?: 0) {
            // Each pair holds the enter and exit animation resource ids, chosen by comparing the
            // two tab ordinals.
            true -> tabAnimation = R.anim.slide_in_left_fast to R.anim.slide_out_left_fast
            false -> tabAnimation = R.anim.slide_in_right_fast to R.anim.slide_out_right_fast
        }
        observers.listeners.forEach { it.goBack() }
    }
    /**
     * For example, with no current tab, setting a non-null item adds CATALOG and then makes it
     * current, which picks an animation and sends each navigator back. Setting it to null removes
     * the tab if it was present.
     */
    var catalogTabItem: CatalogItem?  by Delegates.observable(null) { _, _, item ->
        val present = activeTabs.contains(CatalogTab.CATALOG)
        when {
            item == null && present -> removeTab(CatalogTab.CATALOG)
            item != null && present.not() -> addTab(CatalogTab.CATALOG)
        }
        if (currentTab == null && item != null) currentTab = CatalogTab.CATALOG
    }
    var collectionTabItem: CatalogItem?  by Delegates.observable(null) { _, _, item ->
        val present = activeTabs.contains(CatalogTab.COLLECTION)
        when {
            item == null && present -> removeTab(CatalogTab.COLLECTION)
            item != null && present.not() -> addTab(CatalogTab.COLLECTION)
        }
        if (currentTab == null && item != null) currentTab = CatalogTab.COLLECTION
    }
    var bookmarksTabItem: CatalogItem?  by Delegates.observable(null) { _, _, item ->
        val present = activeTabs.contains(CatalogTab.BOOKMARKS)
        when {
            item == null && present -> removeTab(CatalogTab.BOOKMARKS)
            item != null && present.not() -> addTab(CatalogTab.BOOKMARKS)
        }
        if (currentTab == null && item != null) currentTab = CatalogTab.BOOKMARKS
    }
    var searchText: String? = null
    /**
     * Holds each tab at most once and is kept sorted by tabOrder.
     */
    val activeTabs = mutableListOf<CatalogTab>()
    internal val tabOrder: Comparator<CatalogTab> = TabOrderComparator
    /**
     * Derived in bind2 and passed along with the search text to openPage.
     */
    var fullscreen = false
    override fun setHeaderTitle(headerTitle: String?) {
        searchText = headerTitle
        observers.listeners.forEach { it.openPage(searchText, fullscreen) }
    }

    /**
     * addTab skips tabs already present, so items that added their tab earlier do not cause a
     * second notification. Call order does not matter because the list is re-sorted.
     */
    override fun bind2(activity: BaseActivity) {
        super.bind2(activity)
        fullscreen = isBottomNavigation() || getBoolean(R.bool.enable_configurator_fullscreen_catalog)
        if (catalogTabItem != null) addTab(CatalogTab.CATALOG)
        if (bookmarksTabItem != null) addTab(CatalogTab.BOOKMARKS)
        if (collectionTabItem != null) addTab(CatalogTab.COLLECTION)
    }

    /**
     * For example, if tabs with ordinals 0 and 2 are present, adding ordinal 1 gives 0, 1, 2
     * before listeners are told.
     */
    fun addTab(tab: CatalogTab) {

        if (activeTabs.contains(tab).not()) {
            activeTabs.add(tab)
            activeTabs.sortWith(tabOrder)
            observers.listeners.forEach { it.onTabsChanged(added = tab) }
        }
    }

    /**
     * Does nothing for an absent tab. The current tab is reset before listeners hear of the
     * removal, and it becomes null when no tabs remain.
     */
    private fun removeTab(tab: CatalogTab) {
        if (activeTabs.remove(tab)) {
            // Falls back to the first remaining tab when the current one goes away
            if (currentTab == tab) currentTab = activeTabs.firstOrNull()
            observers.listeners.forEach { it.onTabsChanged(removed = tab) }
        }
    }

    private object TabOrderComparator : Comparator<CatalogTab> {

        /**
         * Orders tabs by their enum declaration order.
         */
        override fun compare(o1: CatalogTab, o2: CatalogTab): Int = o1.ordinal.compareTo(o2.ordinal)
    }

    internal var tabAnimation = R.anim.slide_in_right_fast to R.anim.slide_out_right_fast
}
