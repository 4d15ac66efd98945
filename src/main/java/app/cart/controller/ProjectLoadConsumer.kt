/*
 * Handles each id a ProjectLoader emits, notifying the controller's project listeners before the
 * shared api client state.
 */
package app.cart.controller

import app.controller2.AppController
import io.reactivex.rxjava3.functions.Consumer

/**
 * Receives the id of the project the loader removed: the project listeners are told which project
 * went away, then the configurator drops it if it is the one shown.
 */
internal class ProjectLoadConsumer(private val owner: ProjectLoader) : Consumer<Long> {
    override fun accept(projectId: Long) {
        // Every listener gets the loader's project through onProjectSelected, not the emitted id.
        owner.controller.listeners.projectListeners.forEach { it.onProjectSelected(owner.project) }
        AppController.getInstance().apiClient.state.onProjectRemoved(projectId)
    }
}
