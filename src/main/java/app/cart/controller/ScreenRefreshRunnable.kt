package app.cart.controller

/**
 * Refreshes the screen only once the controller's listeners are ready.
 */
class ScreenRefreshRunnable(
    val owner: ViewerController
) : Runnable {
    
    
    override fun run() {
        if (!owner.listeners2Ready) return
        
        owner.listenerHolder.listener?.refreshScreen()
        
    }
}
