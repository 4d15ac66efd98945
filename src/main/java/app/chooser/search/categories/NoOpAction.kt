/*
 * A shared no-argument action that does nothing when invoked.
 */
package app.chooser.search.categories

object NoOpAction : () -> Unit {
    override fun invoke() {}
}
