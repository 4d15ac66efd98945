package app.catalog.view

/**
 * Represents accessible tabs in catalog components.
 */
enum class CatalogTab {
    /**
     * Order matches the tab order declared here.
     */
    CATALOG, BOOKMARKS, COLLECTION
}
