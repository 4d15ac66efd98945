package app.catalog.view.action

import app.data.cached.DbRow
import com.talrerel.osmose.core.model.objects.server.Catalog

/**
 * tool for loading categories and catalogs
 */
interface CatalogActions {


    /**
     * add a catalog
     */
    fun addCatalog(
        id: Long?, query: String?, filters: Catalog?, project: Long?, offset: Long?, shouldIndex: Boolean
    ): DbRow

    /**
     * load the given catalog
     */
    fun loadCatalog(catalogId: Long): DbRow

    /**
     * list every category as _id, name, parent_id
     */
    fun listCategories(): DbRow
}
