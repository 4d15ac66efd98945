/*
 * Keeps eleven thread-safe sets of listeners, one per view interface, which callers add to
 * directly and empty through removeListener.
 */
package app.configuration.loading.unloading

import com.google.common.collect.Sets
import app.view.AccessoryActions
import app.view.ActionListener
import app.view.ConfigurationView
import app.view.Dismissable
import app.view.LifecycleView
import app.view.LoadingView
import app.view.NavigationActions
import app.view.ProjectView
import app.view.Resettable
import app.view.ToggleView
import app.view.ToggleableView

class ListenerRegistry internal constructor() {
    /**
     * Guava's concurrent sets can be added to or removed from while another thread iterates them,
     * without ConcurrentModificationException.
     */
    val modelListeners: MutableSet<ToggleableView> = Sets.newConcurrentHashSet()
    val loadListeners: MutableSet<NavigationActions> = Sets.newConcurrentHashSet()
    val partListeners: MutableSet<ProjectView> = Sets.newConcurrentHashSet()
    val eventListeners: MutableSet<LifecycleView> = Sets.newConcurrentHashSet()
    val stateListeners: MutableSet<ActionListener> = Sets.newConcurrentHashSet()
    val cameraListeners: MutableSet<AccessoryActions> = Sets.newConcurrentHashSet()
    val sceneListeners: MutableSet<ToggleView> = Sets.newConcurrentHashSet()
    val renderListeners: MutableSet<LoadingView> = Sets.newConcurrentHashSet()
    val touchListeners: MutableSet<Resettable> = Sets.newConcurrentHashSet()
    val selectionListeners: MutableSet<ConfigurationView> = Sets.newConcurrentHashSet()
    val observers: MutableSet<Dismissable> = Sets.newConcurrentHashSet()

    /**
     * A non-null listener is removed from every set, since one object may implement several
     * listener interfaces; sets that do not hold it are unchanged. A null argument instead clears
     * all eleven sets.
     */
    fun removeListener(listener: Any?) {
        if (listener != null) {
            modelListeners.remove(listener)
            loadListeners.remove(listener)
            partListeners.remove(listener)
            eventListeners.remove(listener)
            stateListeners.remove(listener)
            sceneListeners.remove(listener)
            cameraListeners.remove(listener)
            renderListeners.remove(listener)
            touchListeners.remove(listener)
            selectionListeners.remove(listener)
            observers.remove(listener)
            return
        }
        // Reached only for null: the early return above keeps a single removal from wiping the
        // other listeners.
        modelListeners.clear()
        loadListeners.clear()
        partListeners.clear()
        eventListeners.clear()
        stateListeners.clear()
        sceneListeners.clear()
        cameraListeners.clear()
        renderListeners.clear()
        touchListeners.clear()
        selectionListeners.clear()
        observers.clear()
    }
}
