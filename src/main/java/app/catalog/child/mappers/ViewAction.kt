package app.catalog.child.mappers

import app.cart.controller.MultiCatalogPresenter
import com.talrerel.osmose.android.activities.fragments.catalog.MultiCatalogFragment

/**
 * Lambda implementation that: runs [action] with the holder and the fragment's presenter,
 * when the fragment has one.
 *
 * @property fragment is the view.
 * @property action is the view action to perform.
 */
class ViewAction(
    val fragment: MultiCatalogFragment,
    val action: (CatalogTopBarHolder, MultiCatalogPresenter) -> Unit
) : (CatalogTopBarHolder) -> Unit {

    override fun invoke(holder: CatalogTopBarHolder) {
        // With no controller, the action is skipped without notice.
        fragment.multiCatalogController?.let { action(holder, it) }
    }
}
