package app.cart.controller

import app.controller2.AppController
import io.reactivex.rxjava3.functions.Consumer

internal class TickConsumer(private val host: ProjectsLoader) : Consumer<Long?> {
    override fun accept(projectId: Long?) {
        host.section.outer.listeners3.projectListeners.forEach { it.onNoProjects() }
        AppController.instance.apply {
            // A null projectId throws here, but only when an API client is present.
            apiClient.ifPresent { it.onProjectRemoved(projectId!!) }
        }
    }
}
