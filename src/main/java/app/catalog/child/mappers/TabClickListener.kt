/*
 * Click listener that makes its tab the presenter's current tab; nothing happens while the
 * fragment has no multi-catalog controller.
 */
package app.catalog.child.mappers

import android.view.View
import app.catalog.view.CatalogTab
import com.talrerel.osmose.android.activities.fragments.catalog.MultiCatalogFragment

class TabClickListener(
    private val owner: MultiCatalogFragment,
    private val tab: CatalogTab
) : View.OnClickListener {
    override fun onClick(view: View) {
        owner.multiCatalogController?.currentTab = tab
    }
}
