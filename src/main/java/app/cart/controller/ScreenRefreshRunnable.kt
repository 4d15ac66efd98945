package app.cart.controller

/**
 * Refreshes the selection label (the new filter) only once the controller is ready.
 */
class ScreenRefreshRunnable(
    val owner: ShadeFlow
) : Runnable {
    
    
    override fun run() {
        if (!owner.ready) return
        
        owner.listeners.primaryListener?.hideSearch()
        
    }
}
