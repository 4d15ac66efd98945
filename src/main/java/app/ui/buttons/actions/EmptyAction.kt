/*
 * Does nothing when invoked. One shared instance serves where a no-op callback is required.
 */
package app.ui.buttons.actions

internal object EmptyAction : () -> Unit {
    override fun invoke() {
        // Do nothing.
    }
}
