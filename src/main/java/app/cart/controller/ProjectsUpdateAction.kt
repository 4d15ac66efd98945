/*
 * Completion action for a ProjectHolder. While the screen is ready, it stores the collected
 * projects as search results or as the project list, depending on isSearch. It then refreshes and
 * passes isSearch to every project listener's setLoading.
 */
package app.cart.controller

import io.reactivex.rxjava3.functions.Action

class ProjectsUpdateAction(private val owner: ProjectHolder) : Action {
    override fun run() {
        owner.let {
            it.outer.apply {
                if (ready) {
                    if (it.isSearch) {
                        searchResults = it.collected
                    } else {
                        projectList = it.collected
                    }
                    refreshCurrent()
                    listeners.projectListeners.forEach { listener ->
                        listener.setLoading(it.isSearch)
                    }
                }
            }
        }
    }
}
