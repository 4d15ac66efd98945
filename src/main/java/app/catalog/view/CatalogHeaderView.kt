package app.catalog.view

import app.controller.NavigationScreen

/**
 * Header of a catalog view.
 */
interface CatalogHeaderView : NavigationScreen {
    /**
     * A null title is accepted.
     */
    fun setHeaderTitle(title: String?)
}
