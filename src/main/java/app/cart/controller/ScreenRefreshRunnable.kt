package app.cart.controller

/**
 * Refreshes the screen only once the controller's listeners are ready.
 */
class ScreenRefreshRunnable(
    val owner: ShadeFlow
) : Runnable {
    
    
    override fun run() {
        if (!owner.ready) return
        
        owner.listenerHolder.listener?.refreshScreen()
        
    }
}
