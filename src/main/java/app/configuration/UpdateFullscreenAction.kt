/*
 * Marks the controller's controls hidden while the presenter is fullscreen and displayed
 * otherwise, so running it after a change brings them in line.
 */
package app.configuration

import app.dorraren.ConfiguratorController

/**
 * A fullscreen toolbox hides the configurator's controls; leaving fullscreen shows them again.
 */
class UpdateFullscreenAction(
    private val presenter: ConfiguratorPresenter
) : (ConfiguratorController) -> Unit {
    override fun invoke(model: ConfiguratorController) {
        if (presenter.fullscreen) {
            presenter.markHidden(model)
        } else {
            presenter.markDisplayed(model)
        }
    }
}
