/*
 * Forwards a scene-removal failure during a load to the model's error handling.
 */
package app.configuration.loading.unloading

import app.command.ModelUtils
import app.dorraren.ConfiguratorController

/**
 * A configuration that could not be taken out of the scene before a load (the last removal is
 * step 0, the others step 1): reported through [ConfiguratorModel.onRemoveError].
 */
internal class RemovalErrorHandler(
    private val step: Int,
    private val model: ConfiguratorModel,
    private val controller: ConfiguratorController
) : ModelUtils.ErrorCallback {
    /**
     * Uses the controller captured at construction, so the report goes to the controller that
     * started the removal.
     */
    override fun onError(e: Exception) {
        model.onRemoveError(controller, e)
    }
}
