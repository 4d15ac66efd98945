package app.catalog.child.mappers

import android.view.View
import app.catalog.view.CatalogTab

/**
 * Switches the catalog to the given tab; does nothing when the fragment has no controller.
 */
class TabClickListener(
    private val owner: CatalogTabHost,
    private val tab: CatalogTab
) : View.OnClickListener {
    override fun onClick(view: View) {
        owner.fragment.controller?.setCurrentTab(tab)
    }
}
