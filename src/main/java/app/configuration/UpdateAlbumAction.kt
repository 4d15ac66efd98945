/*
 * Calls reloadConfiguration on every view held by the controller; it takes no arguments, so it can
 * run as a plain callback.
 */
package app.configuration

import app.dorraren.ConfiguratorController

/**
 * Reloads the configuration screens when another furniture is shown, so their album follows it.
 */
class UpdateAlbumAction(
    private val model: ConfiguratorController
) : () -> Unit {
    override fun invoke() {
        model.viewHolder.views.forEach { view ->
            view.reloadConfiguration()
        }
    }
}
