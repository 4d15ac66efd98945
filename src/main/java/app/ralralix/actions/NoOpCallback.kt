/*
 * Zero-argument callback that does nothing, for calls that require a block.
 */
package app.ralralix.actions

object NoOpCallback : () -> Unit {
    override fun invoke() {}
}
