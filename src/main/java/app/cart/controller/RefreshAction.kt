/*
 * Runnable wrapper, so that refreshCurrent can be posted to a thread.
 */
package app.cart.controller

/**
 * Binds the item on top of the [ShadeFlow]'s stack again; run on the UI thread.
 */
class RefreshAction(private val owner: ShadeFlow) : Runnable {
    override fun run() = owner.refreshCurrent()
}
