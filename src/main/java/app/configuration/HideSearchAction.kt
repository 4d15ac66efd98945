/*
 * Action that enables transformation, turns the background off, and hands the AR controller a
 * VisibilityNotifier built around that same controller.
 */
package app.configuration

import app.configuration.loading.unloading.VisibilityNotifier
import app.dorraren.ConfiguratorController

object HideSearchAction : (ConfiguratorController) -> Unit {
    override fun invoke(model: ConfiguratorController) {
        model.arController.let {
            it.transformationEnabled = true
            it.background = false
            it.withController(VisibilityNotifier(it))
        }
    }
}
