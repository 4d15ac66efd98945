/*
 * Calls refresh on every configuration view held by the controller; it takes no arguments, so it
 * can run as a plain callback.
 */
package app.configuration

import app.dorraren.ConfiguratorController

/**
 * Refreshes the configuration menus (their bookmark and selection buttons) once the multi-selection
 * mode was sent to the scene.
 */
class MultiSelectionBookmarkRefresher(
    private val model: ConfiguratorController
) : () -> Unit {
    override fun invoke() {
        model.viewHolder.views.forEach { view ->
            view.refresh()
        }
    }
}
