/*
 * Each emitted Long tells every registered listener that owner.project was saved, and, while
 * tracking is enabled, passes the value to project tracking.
 */
package app.cart.controller

import com.app.osmose.core.logic.services.Managers
import io.reactivex.rxjava3.functions.Consumer

class SyncTimeConsumer(
    val owner: SaveProjectTask
) : Consumer<Long> {
    
    
    override fun accept(it: Long) {
        owner.parent.outer.listenerRegistry.listeners.forEach { listener -> listener.onProjectSaved(owner.project) }
        
        
        if (Managers.tracker().isEnabled()) Managers.tracker().projectTracking().onProjectSaved(it)
    }
}
