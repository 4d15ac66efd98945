/*
 * Creates a move command with the POI filter (allPoi, config) and then, for a full query only,
 * refreshes every configuration view of the controller.
 */
package app.configuration

import app.command.CommandFactory
import app.dorraren.ConfiguratorController
import app.dorraren.SilentErrorLogger
import app.ui.poi.PoiViewConfig

/**
 * Sends the points of interest to the scene: all of them, or only [config]'s kind; a full query
 * also refreshes the configuration menus.
 */
class RefreshAction(
    private val presenter: ConfiguratorPresenter,
    private val fullQuery: Boolean,
    private val allPoi: Boolean,
    private val config: PoiViewConfig?
) : (ConfiguratorController) -> Unit {
    override fun invoke(model: ConfiguratorController) {
        // allPoi and config reach the command unchanged; the menu refresh below runs right after,
        // in the same call.
        CommandFactory.instance.createMoveCommand(null, SilentErrorLogger, 0L, 0L, allPoi, config)
        if (fullQuery) {
            model.viewHolder.views.forEach { view ->
                view.refresh()
            }
        }
    }
}
