/*
 * Supplier that returns false on every call, for any () -> Boolean parameter.
 */
package app.projects.details.tags

object FalseSupplier : () -> Boolean {
    override fun invoke(): Boolean = false
}
