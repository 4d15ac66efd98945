package app.catalog.view2

/**
 * takes a block to run
 */
interface UnitCallback {
    /**
     * Whoever implements this decides when and on which thread the block runs; the interface only
     * hands it over.
     */
    fun run(unit: () -> Unit)
}
