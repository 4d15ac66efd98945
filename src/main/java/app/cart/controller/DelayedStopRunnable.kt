package app.cart.controller

/**
 * Shows the new search title (the header) only once the controller is ready.
 */
class DelayedStopRunnable(
    val owner: ShadeFlow
) : Runnable {
    
    
    override fun run() {
        if (!owner.ready) return
        
        owner.listeners.primaryListener?.clearSearch()
        
    }
}
