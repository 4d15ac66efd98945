/*
 * Declares a single callback that shows or hides a search control.
 */
package app.catalog.view

interface CatalogToggleListener {
    fun setSearchVisible(visible: Boolean)
}
