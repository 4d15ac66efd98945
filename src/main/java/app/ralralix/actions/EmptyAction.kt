/*
 * A no-op callback for places that require a () -> Unit, such as the first argument
 * DeferredFragmentAction passes to withViewHolder.
 */
package app.ralralix.actions

internal object EmptyAction : () -> Unit {
    override fun invoke() {
        // Do nothing
    }
}
