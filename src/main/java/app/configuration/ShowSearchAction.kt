/*
 * Turns the AR controller's background on, then hands it a TutorialHelpCheck built on that
 * controller with false.
 */
package app.configuration

import app.configuration.loading.unloading.TutorialHelpCheck
import app.dorraren.ConfiguratorController

object ShowSearchAction : (ConfiguratorController) -> Unit {
    override fun invoke(model: ConfiguratorController) {
        model.arController.background = true
        model.arController.withController(TutorialHelpCheck(model.arController, false))
    }
}
