/*
 * Zero-argument callback that does nothing, for calls that require a block.
 */
package app.ralralix.actions

object NoOpVoidCallback : () -> Unit {
    override fun invoke() {}
}
