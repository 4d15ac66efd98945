/*
 * A stateless supplier that always answers false, for example as a fallback.
 */
package app.home.buttons

object FalseSupplier : () -> Boolean {
    override fun invoke() = false
}
