package app.catalog.view2

/**
 * provides the catalog and options views
 */
interface ViewFactory {

    /**
     * Both views extend UnitCallback, so each one also takes blocks to run.
     */
    fun optionsView(): OptionsView

    fun catalogView(): CatalogView
}
