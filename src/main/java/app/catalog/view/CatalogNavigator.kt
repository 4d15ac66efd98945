package app.catalog.view

/**
 * Behaviors on top of a catalog view.
 */
interface CatalogNavigator {
    //--------------------------------------------------------------------------
    //region Tabs
    //--------------------------------------------------------------------------

    /**
     * Switch to another tab.
     */
    fun onTabsChanged(added: CatalogTab? = null, removed: CatalogTab? = null)

    //endregion


    //--------------------------------------------------------------------------
    //region Actions
    //--------------------------------------------------------------------------
    /**
     * Navigates to a given page.
     */
    fun openPage(url: String?, addToStack: Boolean)

    /**
     * Returns to the previous page of the navigator.
     */
    fun goBack()

    //endregion
}
