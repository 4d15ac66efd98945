/*
 * No-argument callback whose invocation does nothing at all.
 */
package app.catalog.actions

object EmptyAction : () -> Unit {
    override fun invoke() {
        // NOOP
    }
}
