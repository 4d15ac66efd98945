/*
 * Wraps a Kotlin function as a Runnable so it can be posted. run() only calls it.
 */
package app.ui.buttons.actions

internal class InvokeRunnable(private val action: () -> Unit) : Runnable {
    override fun run() {
        action()
    }
}
