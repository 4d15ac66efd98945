/*
 * On each emitted id, tells every project listener there are no projects, then reports that id to
 * the API client state as a removed project.
 */
package app.cart.controller

import app.controller2.AppController
import io.reactivex.rxjava3.functions.Consumer

internal class TickConsumer(private val host: ProjectsLoader) : Consumer<Long?> {
    override fun accept(projectId: Long?) {
        host.section.outer.listeners.projectListeners.forEach { it.onNoProjects() }
        AppController.getInstance().apply {
            // A null projectId throws here.
            apiClient.state.onProjectRemoved(projectId!!)
        }
    }
}
