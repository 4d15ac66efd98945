package app.catalog.child.mappers

import app.catalog.view.CatalogItemState
import app.common.helpers.ResourceHelper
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
        // DEFAULT_ITEM_COUNT is used when the state has no item count.
        val itemCount: Int = ResourceHelper.parametersOf(fragment.parametricState)
            .getInt(CatalogItemState.ITEM_COUNT) ?:
            CatalogParametricItemCountFragment.DEFAULT_ITEM_COUNT
        // Every button is reset, so at most the matching one stays activated; if none matches,
        // none is.
        for ((key, value) in param.buttons) {
            value.isActivated = (key == itemCount)
        }
    }
}
