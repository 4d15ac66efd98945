/*
 * Declares a click callback that receives the clicked catalog and its position.
 */
package app.listener

import com.talrerel.osmose.core.model.objects.server.Catalog

interface CatalogClickListener {
    fun onCatalogClicked(catalog: Catalog, position: Int)
}
