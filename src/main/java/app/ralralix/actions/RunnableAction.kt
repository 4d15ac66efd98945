/*
 * Wraps a Kotlin function as a Runnable so that it can be passed to APIs that take one.
 */
package app.ralralix.actions

class RunnableAction(private val action: () -> Unit) : Runnable {
    override fun run() {
        action()
    }
}
