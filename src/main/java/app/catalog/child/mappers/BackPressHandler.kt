/*
 * Back-press action for the catalog bottom bar that unwinds the catalog in three tiers. First it
 * tries to clear the items state and redisplay the full item list. Failing that, it shows the last
 * listed item. Otherwise it asks the controller to navigate back. The bar's search fields are
 * refilled afterwards in every case.
 */
package app.catalog.child.mappers

import androidx.fragment.app.FragmentManager
import app.catalog.actions.AnimationMode
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogFragment

class BackPressHandler(
    val owner: CatalogFragment
) : (CatalogFragment.BottomBar, FragmentManager) -> Unit {
    override fun invoke(bottomBar: CatalogFragment.BottomBar, fragmentManager: FragmentManager) {
        when {
            // A true result from tryClear selects the redisplay branch; its argument is whether
            // the owner has a default item.
            owner.catalogController!!.searchState.itemsState!!.tryClear(owner.defaultItem != null) -> {
                owner.catalogController!!.searchState.itemsState?.displayAll(
                    CatalogFragment.getItemList(owner),
                    AnimationMode.INSTANT,
                    false
                )
            }
            // With two or more items, for example size 3, the item at index 2 (the last one) is
            // displayed.
            CatalogFragment.getItemList(owner).size > 1 ->
                owner.catalogController!!.searchState.itemsState?.display(
                    CatalogFragment.getItemList(owner)[CatalogFragment.getItemList(owner).size - 1],
                    AnimationMode.INSTANT
                )
            else -> owner.controller!!.navigateBack(true)
        }
        bottomBar.searchFields.fillFieldValues()
    }
}
