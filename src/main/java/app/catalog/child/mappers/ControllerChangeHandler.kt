/*
 * Rebuilds the embedded catalog screen when the multi-catalog presenter's current tab changes. It
 * picks a placement, restore flag and item for the tab and creates a new CatalogFragment. It then
 * runs ReplaceCatalogFragmentAction in a fragment transaction and finally activates only the
 * current tab's button. That action reads the animated flag back from this handler to decide
 * whether to apply tab animations. An unhandled tab yields a null screen, which makes the action
 * remove whatever sits in the container.
 */
package app.catalog.child.mappers

import app.cart.controller.MultiCatalogPresenter
import app.catalog.view.CatalogTab
import app.controller.NavigationScreen.ScreenPlacement
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogFragment
import com.talrerel.osmose.android.activities.fragments.catalog.MultiCatalogFragment
import com.talrerel.osmose.android.jcbordelet.R

class ControllerChangeHandler(
    val fragment: MultiCatalogFragment,
    val animated: Boolean
) : (CatalogTopBarHolder, MultiCatalogPresenter) -> Unit {
    override fun invoke(entry: CatalogTopBarHolder, controller: MultiCatalogPresenter) {
        val screen: CatalogFragment?
        when (controller.currentTab) {
            CatalogTab.CATALOG -> {
                // the placement of the embedded catalog depends on the fragment's own placement
                val placement =
                    if (fragment.targetedController!!.ordinal != 24)
                        ScreenPlacement.CATALOG_IN_VISUALIZATION
                    else
                        ScreenPlacement.CATALOG_DATASHEET_IN_VISUALIZATION
                // State is restored unless the fragment was already initialized and the resource
                // flag requests a reset on open. Clearing initialized afterwards means later
                // catalog tab switches always restore.
                val restoreState = !fragment.initialized ||
                        !(entry.resources.getBoolean(R.bool.configurator_catalog_reset_catalog_tab_on_open))
                fragment.initialized = false
                screen = CatalogFragment.newInstance(
                    0,
                    placement,
                    restoreState,
                    controller.catalogTabItem!!
                )
            }
            // Bookmarks always open with state restoration on.
            CatalogTab.BOOKMARKS -> screen = CatalogFragment.newInstance(
                0,
                ScreenPlacement.BOOKMARKS_IN_VISUALIZATION,
                true,
                controller.bookmarksTabItem!!
            )
            CatalogTab.COLLECTION -> {
                val placement =
                    when (fragment.targetedController!!.ordinal) {
                        // Only ordinals 25 and 26 are accepted; any other targeted controller
                        // throws IllegalArgumentException before a screen is built.
                        25 ->
                            ScreenPlacement.COLLECTION_IN_VISUALIZATION
                        26 ->
                            ScreenPlacement.CATALOG_REPLACEMENT_IN_VISUALIZATION
                        else -> throw IllegalArgumentException("Unsupported controller ${fragment.targetedController!!}")
                    }
                val item = controller.collectionTabItem!!
                // The collection tab never restores previous state.
                screen = CatalogFragment.newInstance(0, placement, false, item)
            }
            else -> screen = null
        }

        fragment.inTransaction(ReplaceCatalogFragmentAction(screen, this, entry, controller))

        // Each tab button is activated exactly when its key equals the current tab, so the
        // previously active button is switched off.
        for ((key, value) in entry.buttonsByTab) {
            value.isActivated = key == controller.currentTab
        }
    }
}
