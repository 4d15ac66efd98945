package app.configuration.loader

import app.dorraren.ConfiguratorController

/**
 * Flushes the controller's result view.
 */
object ResultFlusher : (ConfiguratorController) -> Unit {
    override operator fun invoke(configuratorController: ConfiguratorController) {
        configuratorController.resultView.flush()
    }
}
