/*
 * Adapts a Kotlin lambda to Runnable, so run() simply invokes it.
 */
package app.dorraren

class InvokeRunnable(val call: () -> Unit) : Runnable {
    override fun run() {
        call.invoke()
    }
}
