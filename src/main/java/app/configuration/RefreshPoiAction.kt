/*
 * Shows the presenter's current point of information on every view when forced, or while the
 * toolbox is in POII mode.
 */
package app.configuration

import app.dorraren.ConfiguratorController

/**
 * Shows the current point of information again while its toolbox is open, or always when
 * [force] is set.
 */
class RefreshPoiAction(
    private val presenter: ConfiguratorPresenter,
    private val force: Boolean
) : (ConfiguratorController) -> Unit {
    override fun invoke(model: ConfiguratorController) {
        // Without a point of information nothing is shown, even when force is set.
        val poi = presenter.pointOfInformation ?: return
        if (force || presenter.toolboxMode == ConfigPointView.ToolboxMode.POII) {
            model.viewHolder.views.forEach { view ->
                view.showPointOfInformation(poi)
            }
        }
    }
}
