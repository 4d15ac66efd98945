package app.description

import android.view.View
import app.catalog.view.CatalogView
import com.talrerel.osmose.core.model.objects.server.Furniture

/**
 * Click listener forwarding the furniture and its name to the catalog view
 */
internal class FurnitureClickListener(private val catalogView: CatalogView,
                                      private val furniture: Furniture, private val name: String): View.OnClickListener {
    /** @inheritDoc */
    override fun onClick(v: View?/* unused*/) {
        // Sends the name given at construction; nothing is read from the clicked view.
        catalogView.onFurnitureRenamed(furniture, name)
    }
}
