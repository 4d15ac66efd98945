/*
 * Records a finished part's id in the session's pendingIds once its load completes, and when
 * notifyDone is set then tells the model that the session has loaded.
 */
package app.configuration.loading.unloading

import app.command.ModelUtils
import app.configurator.ConfigurationSession
import app.dorraren.ConfiguratorController

internal class AddToLoadedCallback(private val model: ConfiguratorModel, private val controller: ConfiguratorController, private val state: ConfigurationSession, private val partId: Long, private val notifyDone: Boolean) : ModelUtils.Callback {
    override fun onComplete() {
        state.pendingIds.add(partId)
        if (notifyDone) {
            model.onStateLoaded(controller, state)
        }
    }
}
