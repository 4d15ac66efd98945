package app.cart.controller

/**
 * Stops the preview only once the controller's listeners are ready.
 */
class DelayedStopRunnable(
    val owner: ShadeFlow
) : Runnable {
    
    
    override fun run() {
        if (!owner.ready) return
        
        owner.listenerHolder.listener?.stopPreview()
        
    }
}
