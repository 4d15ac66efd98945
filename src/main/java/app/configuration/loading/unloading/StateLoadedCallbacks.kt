package app.configuration.loading.unloading

import app.command.ModelUtils
import app.configurator.ConfigurationSession
import app.dorraren.ConfiguratorController

/**
 * Ends a project load once its last models (the classic ones, or the parametric ones loaded after them) are in the
 * scene: the session becomes the scene's current state, then the load ends.
 */
internal class ModelsLoadedCallback(
    private val model: ConfiguratorModel,
    private val controller: ConfiguratorController,
    private val pendingState: ConfigurationSession
) : ModelUtils.Callback {
    override fun onComplete() {
        controller.sceneController.applyState(pendingState)
        model.onStateLoaded(controller, pendingState)
    }
}
