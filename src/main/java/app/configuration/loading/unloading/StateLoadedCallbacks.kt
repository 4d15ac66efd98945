package app.configuration.loading.unloading

import app.command.ModelUtils
import app.configurator.ConfigurationSession
import app.dorraren.ConfiguratorController

/** Ends a project load once its classic models are in the scene (no parametric models follow). */
internal class ModelsLoadedCallback(
    private val model: ConfiguratorModel,
    private val controller: ConfiguratorController,
    private val pendingState: ConfigurationSession
) : ModelUtils.Callback {
    override fun onComplete() {
        model.onStateLoaded(controller, pendingState)
    }
}

/** Ends a project load once its parametric models, loaded last, are in the scene. */
internal class PrimitivesLoadedCallback(
    private val model: ConfiguratorModel,
    private val controller: ConfiguratorController,
    private val pendingState: ConfigurationSession
) : ModelUtils.Callback {
    override fun onComplete() {
        model.onStateLoaded(controller, pendingState)
    }
}
