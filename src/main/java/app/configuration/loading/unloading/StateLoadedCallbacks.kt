/*
 * Bridges the scene loader's completion callback to the model's state-loaded handling for one
 * pending session.
 */
package app.configuration.loading.unloading

import app.command.ModelUtils
import app.configurator.ConfigurationSession
import app.dorraren.ConfiguratorController

/** Ends a project load once its last models (the classic ones, or the parametric ones loaded after them) are in the scene. */
internal class ModelsLoadedCallback(
    private val model: ConfiguratorModel,
    private val controller: ConfiguratorController,
    private val pendingState: ConfigurationSession
) : ModelUtils.Callback {
    /**
     * Reports the session captured at construction, not whatever session is pending when the
     * callback fires.
     */
    override fun onComplete() {
        model.onStateLoaded(controller, pendingState)
    }
}
