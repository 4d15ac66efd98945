/*
 * Adapts a Kotlin function to Runnable, discarding whatever it returns.
 */
package app.catalog.actions

internal class InvokeRunnable(private val action: () -> Any?) : Runnable {
    override fun run() {
        action.invoke()
    }
}
