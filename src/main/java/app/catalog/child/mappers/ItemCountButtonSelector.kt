package app.catalog.child.mappers

import app.catalog.view.CatalogItemState
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogParametricItemCountFragment

/**
 * Lambda implementation that: marks the button of the current item count as activated.
 *
 * @property fragment is the view that contains the data.
 */
class ItemCountButtonSelector(
    val fragment: CatalogParametricItemCountFragment
) : (CatalogParametricItemCountFragment.ItemCountHolder) -> Unit {

    override fun invoke(param: CatalogParametricItemCountFragment.ItemCountHolder) {
        // The fragment's default door count is used when the state has no item count.
        val itemCount: Int = fragment.catalogController!!.itemState!!.state!!
            .getInteger(CatalogItemState.ParametricValues.ItemProperty.ITEM_COUNT) ?:
            CatalogParametricItemCountFragment.doorCount
        // Every button is reset, so at most the matching one stays activated; if none matches,
        // none is.
        for ((key, value) in param.buttons) {
            value.isActivated = (key == itemCount)
        }
    }
}
