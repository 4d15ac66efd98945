/*
 * Click listener that writes the creator's count into the parametric values of the catalog item
 * state, then updates the button selection through the fragment.
 */
package app.catalog.child.mappers

import android.view.View
import app.catalog.view.CatalogItemState
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogParametricItemCountFragment

/**
 * Click listener of an item count button: stores the button's count as the item count of the
 * catalog's parametric values, then marks that button as the activated one.
 *
 * @property owner is the creator of the clicked button.
 */
class ParametricItemCountClickListener(val owner: ItemCountButtonCreator) : View.OnClickListener {
    override fun onClick(view: View) {
        // The controller, its item state and that state's values must all be present, since any
        // null fails here.
        owner.fragment.catalogController!!.itemState!!.state!!
            .setInteger(CatalogItemState.ParametricValues.ItemProperty.ITEM_COUNT, owner.count)
        owner.fragment.withView(ItemCountButtonSelector(owner.fragment))
    }
}
