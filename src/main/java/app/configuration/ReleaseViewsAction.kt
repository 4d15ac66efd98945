/*
 * Calls dismissAll on every view of the controller; it is an object with no state, so one instance
 * serves every release.
 */
package app.configuration

import app.dorraren.ConfiguratorController

/**
 * Asks every configuration screen to dismiss its interface when the presenter is released.
 */
object ReleaseViewsAction : (ConfiguratorController) -> Unit {
    override fun invoke(model: ConfiguratorController) {
        model.viewHolder.views.forEach { view ->
            view.dismissAll()
        }
    }
}
