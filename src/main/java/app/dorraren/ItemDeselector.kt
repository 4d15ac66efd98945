/*
 * A stateless function that calls the controller's onSelectionCleared, for wherever a controller
 * callback is expected.
 */
package app.dorraren

/**
 * Clears the configurator's selection (the scene's selection-cleared event).
 */
object ItemDeselector : (ConfiguratorController) -> Unit {
    override fun invoke(controller: ConfiguratorController) {
        controller.onSelectionCleared()
    }
}
