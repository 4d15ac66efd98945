package app.configuration.loading.unloading

import app.dorraren.ConfiguratorController

/**
 * A step of the model loading that runs on the configurator's controller, through
 * ControllerHolder.withController.
 */
interface ConfiguratorAction : (ConfiguratorController) -> Unit
