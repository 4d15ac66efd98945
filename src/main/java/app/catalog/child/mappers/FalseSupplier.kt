package app.catalog.child.mappers

/**
 * Shared supplier that always answers false.
 */
object FalseSupplier : () -> Boolean {
    override fun invoke(): Boolean = false
}
