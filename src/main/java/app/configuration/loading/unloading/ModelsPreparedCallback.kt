/*
 * Runs after the presenter has prepared the pending session. It loads the current 3D mode only
 * when no mode is loaded yet and that session is still the pending one.
 */
package app.configuration.loading.unloading

import app.configurator.ConfigurationSession

/**
 * Once the presenter is ready for the pending session, the 3D mode it is shown in is loaded when
 * it is not yet ([LoadModeAction]), so that the prepared models can go into the scene.
 */
class ModelsPreparedCallback(
    private val model: ConfiguratorModel,
    private val pendingState: ConfigurationSession
) : () -> Unit {
    override fun invoke() {
        // Any other load state means a mode is already in place, so nothing is done.
        if (model.loadState == ConfiguratorModel.ModelLoadState.NOT_LOADED) {
            model.withController { controller ->
                // A newer pending session has taken over: its own preparation loads the mode.
                if (controller.sceneController.pending === pendingState) {
                    LoadModeAction(model, controller.sceneController.mode3d).invoke(controller)
                }
            }
        }
    }
}
