/*
 * onDone just invokes the stored end action, and each call runs it again.
 */
package app.cart.controller

/**
 * The data load of a [ShadeFlow]: [onDone] runs the load's end action once its result or its
 * error has been handled.
 */
class ChooserHolder(outer: ShadeFlow, private val done: () -> Unit) : FlowHolder(outer) {
    fun onDone() = done()
}
