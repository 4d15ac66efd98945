/*
 * Handles a failure by unlocking every toggle view through the presenter's controller and then
 * passing the exception to SilentErrorLogger.
 */
package app.configuration

import app.command.ModelUtils
import app.dorraren.ConfiguratorController
import app.dorraren.SilentErrorLogger

/**
 * The points of interest could not be shown: the toggles locked for the visible period are
 * unlocked again, and the error is reported silently.
 */
class ToggleFailureHandler(
    private val presenter: ConfiguratorPresenter
) : ModelUtils.ErrorCallback {
    override fun onError(e: Exception) {
        presenter.withController { controller: ConfiguratorController ->
            for (toggleView in controller.views.toggleViews) {
                toggleView.setLocked(false)
            }
        }
        // The exception is logged in every case, after the unlock has been requested.
        SilentErrorLogger.onError(e)
    }
}
