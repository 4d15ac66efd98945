/*
 * A fragment that shows a catalog with several tabs, a top bar and a tab bar, and is driven by a
 * MultiCatalogPresenter taken from the navigation controller. create() writes the opening mode and
 * any catalog, collection and bookmarks items into the arguments. onAttach looks up the presenter,
 * registers the fragment as a listener, copies those items into it and may choose the current tab.
 * Android calls onAttach before onCreateView, so the presenter is already set when the view is
 * inflated and wired. onDetach unregisters the listener. All later view changes are passed through
 * runWhenViewPresent.
 */
package com.talrerel.osmose.android.activities.fragments.catalog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.cart.controller.MultiCatalogPresenter as MultiCatalogControllerImpl
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import app.controller.NavigationScreen as Controller
import app.catalog.view.CatalogNavigator
import app.catalog.view.CatalogTab
import app.catalog.child.mappers.CatalogTopBarHolder as MultiCatalogViewHolder
import app.catalog.child.mappers.AttachAction
import app.catalog.child.mappers.ControllerChangeHandler
import app.catalog.child.mappers.TabClickListener
import app.catalog.child.mappers.ViewAction
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem

class MultiCatalogFragment : BaseFragment<MultiCatalogViewHolder>(), CatalogNavigator {
    /**
     * Set in onAttach and cleared in onDetach, so it is null outside that window.
     */
    var multiCatalogController: MultiCatalogControllerImpl? = null

    var initialized = true

    /**
     * The flag false is passed both when showing the close button and when setting the title.
     */
    override fun openPage(title: String?, closeButton: Boolean) {
        runWhenViewPresent(fun(h: MultiCatalogViewHolder) {
            h.topBar.setContentShown(closeButton, false)
            h.topBar.setTitle(title, false)
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_multi_catalog, container, false)
        setupViewHolder(root, savedInstanceState)
        // The action receives the view holder and the catalog presenter. The root is MATCH_PARENT
        // wide in fullscreen mode and otherwise takes the fixed catalog width dimension.
        withView(AttachAction(this) { h, catalogController ->
            root.layoutParams.width = if (catalogController.fullscreen) FrameLayout.LayoutParams.MATCH_PARENT else {
                h.resources.getDimensionPixelOffset(R.dimen.visualization_catalog_width)
            }
            // Each tab button gets a listener bound to its own tab, so a click reports which tab
            // was chosen.
            h.buttonsByTab.forEach { (tab, button) ->
                button.setOnClickListener(TabClickListener(this, tab))
            }
            // Show the button of every tab that is already active
            catalogController.activeTabs.forEach {
                onTabsChanged(it)
            }
            // goBack queues the same handler with true in place of false.
            runWhenViewPresent(ViewAction(this, ControllerChangeHandler(this, false)))
            catalogController.setHeaderTitle(catalogController.searchText)
        })
        return root
    }

    /**
     * Shows the added tab's button and hides the removed one; either tab may be null. The tab
     * bar's weightSum is then reset from the presenter's active tab count, not from the buttons
     * changed.
     */
    override fun onTabsChanged(added: CatalogTab?, removed: CatalogTab?) {
        ViewAction(this) { h: MultiCatalogViewHolder, catalogController: MultiCatalogControllerImpl ->
            added?.let { h.buttonsByTab[it]?.visibility = View.VISIBLE }
            removed?.let { h.buttonsByTab[it]?.visibility = View.GONE }
            // Example: with three active tabs, weightSum becomes 3.0 and the bar stays visible;
            // with one tab, the whole bar is GONE.
            val size = catalogController.activeTabs.size
            h.buttons.weightSum = size.toFloat()
            // The tab bar is only needed when there is more than one tab
            h.buttonsContainer.visibility = if (size <= 1) View.GONE else View.VISIBLE
        }.let {
            runWhenViewPresent(it)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws if the tab found for targetedController is not a MultiCatalogPresenter,
        // and the !! calls fail if either value is null.
        multiCatalogController = controller!!.getTab(targetedController!!) as MultiCatalogControllerImpl
        multiCatalogController?.let {
            it.observers.listeners.add(this)
            // The tab is chosen again unless one is already set and the configuration keeps it
            val activatedTabs = it.currentTab == null || resources.getBoolean(R.bool.configurator_catalog_reset_tab_on_open)
            // All three items are overwritten on every attach. A key that create() did not write
            // reads back as null, which clears that item.
            arguments?.let { args ->
                it.catalogTabItem = args.getSerializable(CATALOG_ITEM_KEY) as CatalogItem?
                it.collectionTabItem = args.getSerializable(COLLECTION_ITEM_KEY) as CatalogItem?
                it.bookmarksTabItem = args.getSerializable(BOOKMARKS_ITEM_KEY) as CatalogItem?
            }
            if (activatedTabs) {
                // The first non-null item wins, in the order collection, catalog, bookmarks.
                // Example: created with item and bookmarksItem gives CATALOG; with no items the
                // tab becomes null.
                it.currentTab = when {
                    it.collectionTabItem != null -> CatalogTab.COLLECTION
                    it.catalogTabItem != null -> CatalogTab.CATALOG
                    it.bookmarksTabItem != null -> CatalogTab.BOOKMARKS
                    else -> null
                }
            }
        }
    }

    override fun onDetach() {
        // The listener is removed before the reference is dropped, so the presenter does not keep
        // notifying a detached fragment.
        multiCatalogController?.observers?.listeners?.remove(this)
        multiCatalogController = null
        super.onDetach()
    }

    override fun createViewHolder(root: View): MultiCatalogViewHolder {
        return MultiCatalogViewHolder(root)
    }

    override fun goBack() {
        ControllerChangeHandler(this, true).let {
            runWhenViewPresent(ViewAction(this, it))
        }
    }

    companion object {
        /**
         * Bundle keys that create() writes and onAttach reads.
         */
        const val CATALOG_ITEM_KEY = "CATALOG_ITEM_KEY"
        const val COLLECTION_ITEM_KEY = "COLLECTION_ITEM_KEY"
        const val BOOKMARKS_ITEM_KEY = "BOOKMARKS_ITEM_KEY"

        /**
         * Creates the fragment for [targetController], with optional items
         * to open in the catalog, collection and bookmarks tabs.
         */
        fun create(
            targetController: Controller.ScreenPlacement,
            item: CatalogItem? = null,
            collectionItem: CatalogItem? = null,
            bookmarksItem: CatalogItem? = null
        ) = MultiCatalogFragment().also { fragment ->
            val args = Bundle().apply {
                // A placement in the drawer opens in DRAWER mode and any other in NORMAL.
                BaseFragment.putOpeningArgs(
                    this,
                    if (targetController.isInDrawer) BaseFragment.OpeningMode.DRAWER else BaseFragment.OpeningMode.NORMAL,
                    targetController
                )
                // Only non-null items are stored, so onAttach sees a missing item as null.
                if (null != item) {
                    putSerializable(CATALOG_ITEM_KEY, item)
                }
                if (null != collectionItem) {
                    putSerializable(COLLECTION_ITEM_KEY, collectionItem)
                }
                if (null != bookmarksItem) {
                    putSerializable(BOOKMARKS_ITEM_KEY, bookmarksItem)
                }
            }
            fragment.arguments = args
        }
    }
}
