/*
 * Binds the catalog screen's top bar, content container and row of tab buttons from the root view,
 * and orders them vertically inside a RelativeLayout. onCreate2 fills the tab-to-button map, gives
 * the catalog button a flavor-specific label, and adds layout rules chosen by a boolean resource.
 * It then starts the top bar and shows it. onRelease empties the map and releases the top bar, so
 * buttons looked up through the map are gone after it.
 */
package app.catalog.child.mappers

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import app.ar.visualization.CloseTitleBar
import app.catalog.view.CatalogTab
import app.configurator3.getFlavorString
import app.showcase.BaseContent
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.util.views.TalrerelButton

class CatalogTopBarHolder(root: View) : BaseContent(root) {

    /**
     * Holds one button per tab once onCreate2 has run, and is cleared again in onRelease.
     */
    val buttonsByTab = HashMap<CatalogTab, TalrerelButton>()

    val topBar: CloseTitleBar by lazy {
        CloseTitleBar(findView(R.id.fragment_catalog_top_bar))
    }

    val container: View by lazy { findView<View>(R.id.multi_catalog_container) }

    val buttonsContainer: View by lazy {
        findView<View>(R.id.multi_catalog_buttons_container)
    }

    val buttons: LinearLayout by lazy {
        findView<LinearLayout>(R.id.multi_catalog_buttons)
    }

    override fun onCreate2(savedInstanceState: Bundle?) {
        buttonsByTab[CatalogTab.BOOKMARKS] = findView(R.id.multi_catalog_bookmarks_button)
        buttonsByTab[CatalogTab.CATALOG] = findView<TalrerelButton>(R.id.multi_catalog_main_button)
            .also { button ->
                button.text = getFlavorString(button.context, R.string.catalog)
            }
        buttonsByTab[CatalogTab.COLLECTION] = findView(R.id.multi_catalog_collection_button)

        // With the flag set, the order is top bar, then buttons, then content down to the parent's
        // bottom. Otherwise it is top bar, then content, then buttons pinned to the bottom. Each
        // cast expects a RelativeLayout parent and throws ClassCastException otherwise.
        if (resources.getBoolean(R.bool.enable_configurator_catalog_top_navigation)) {
            with(topBar.root.layoutParams as RelativeLayout.LayoutParams) {
                addRule(RelativeLayout.ALIGN_PARENT_TOP)
            }
            with(buttonsContainer.layoutParams as RelativeLayout.LayoutParams) {
                addRule(RelativeLayout.BELOW, topBar.root.id)
            }
            with(container.layoutParams as RelativeLayout.LayoutParams) {
                addRule(RelativeLayout.BELOW, buttonsContainer.id)
                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            }
        } else {
            with(topBar.root.layoutParams as RelativeLayout.LayoutParams) {
                addRule(RelativeLayout.ALIGN_PARENT_TOP)
            }
            with(container.layoutParams as RelativeLayout.LayoutParams) {
                addRule(RelativeLayout.BELOW, topBar.root.id)
                addRule(RelativeLayout.ABOVE, buttonsContainer.id)
            }
            with(buttonsContainer.layoutParams as RelativeLayout.LayoutParams) {
                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            }
        }

        // The top bar is started only after its layout rules are added.
        topBar.onCreate2(savedInstanceState)
        topBar.setContentShown(true, false)
    }

    override fun onRelease() {
        buttonsByTab.clear()
        topBar.onRelease()
    }
}
