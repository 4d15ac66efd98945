package app.cart.controller

/**
 * Stops the preview only once the controller's listeners are ready.
 */
class DelayedStopRunnable(
    val owner: ViewerController
) : Runnable {
    
    
    override fun run() {
        if (!owner.listeners2Ready) return
        
        owner.listenerHolder.listener?.stopPreview()
        
    }
}
