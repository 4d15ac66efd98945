/*
 * Handles selection events for parametric catalog items on behalf of a CatalogControllerParametric
 * presenter. The presenter must be assigned before either handler runs, since every access uses
 * !!. Each handler does nothing unless the presenter is ready and the activity's navigation is
 * unlocked. selectItem shows the item again under a parametric display mode. deselectItem acts
 * according to the item's action ordinal.
 */
package app.cart.controller

import app.catalog.view.CatalogItemState
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem

class ParametricItemListener : CatalogItemState {
    
    var presenter: CatalogControllerParametric? = null
    override val state = CatalogItemState.ParametricValues()
    
    /**
     * Returns the same ParametricValues instance as the state property.
     */
    fun state() = state
    
    override fun selectItem(origin: CatalogItem) {
        if (presenter!!.isReady() && !presenter!!.activity!!.isNavigationLocked()) {
            
            // item type ordinals: 9 = item count, 10 = Optissime item count
            val displayMode = when (origin.displayMode.ordinal) {
                9 -> CatalogItem.DisplayMode.PARAMETRIC_ITEM_COUNT
                10 -> CatalogItem.DisplayMode.PARAMETRIC_ITEM_COUNT_OPTISSIME
                else -> throw IllegalArgumentException("Unsupported parametric item : ${origin.displayMode}")
            }
            // With a null itemsState, the safe call skips the display, and no error is raised.
            presenter!!.navigationController.itemsState?.display(
                CatalogItem(
                    displayMode,
                    origin.catalog,
                    origin.company,
                    origin.category,
                    origin.collection,
                    origin.configurationPair,
                    origin.text,
                    origin.parametricConfiguration,
                    origin.action
                )
            )
        }
    }
    
    override fun deselectItem(origin: CatalogItem) {
        if (presenter!!.isReady() && !presenter!!.activity!!.isNavigationLocked()) {
            
            // Action ordinal 0 toggles the configuration's furniture, 1 shows the same item with
            // DIRECT_CHILDREN, and 2 selects the furniture. Any other ordinal throws
            // IllegalArgumentException, and a null action or configuration throws
            // NullPointerException.
            when (origin.action!!.ordinal) {
                0 ->
                    presenter!!.onFurnitureToggled(origin.getConfiguration()!!.furniture(), true)
                1 ->
                    presenter!!.navigationController.itemsState?.display(
                        CatalogItem(
                            CatalogItem.DisplayMode.DIRECT_CHILDREN,
                            origin.catalog,
                            origin.company,
                            origin.category,
                            origin.collection,
                            origin.configurationPair,
                            origin.text,
                            origin.parametricConfiguration,
                            origin.action
                        )
                    )
                2 ->
                    presenter!!.onFurnitureSelected(origin.getConfiguration()!!.furniture()!!, true)
                else -> throw IllegalArgumentException("Unsuported parametric end action : ${origin.action}")
            }
        }
    }
}
