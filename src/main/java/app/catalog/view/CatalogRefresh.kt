package app.catalog.view

/** [CatalogView] refresh behavior. */
interface CatalogRefresh {
    /**
     * Reloads the catalog view content.
     */
    fun refresh()
}
