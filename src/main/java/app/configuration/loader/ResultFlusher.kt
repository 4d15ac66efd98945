package app.configuration.loader

import app.dorraren.ConfiguratorController

/**
 * Flushes the controller's screenshot results: a screenshot still pending is dropped, so the
 * script's first one can start.
 */
object ResultFlusher : (ConfiguratorController) -> Unit {
    override operator fun invoke(configuratorController: ConfiguratorController) {
        configuratorController.screenshotController.reset()
    }
}
