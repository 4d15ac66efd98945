/*
 * Turns forced display on or off on the controller's visibility controller.
 */
package app.configuration

import app.configuration.loading.unloading.VisibilityController.Visibility
import app.dorraren.ConfiguratorController

class SetForceDisplayedAction(
    private val forceDisplayed: Boolean
) : (ConfiguratorController) -> Unit {

    override fun invoke(model: ConfiguratorController) {
        with(model.visibilityController) {
            if (forceDisplayed) {
                // A HIDDEN state is shown first, before it is marked FORCE_DISPLAYED.
                if (visibility == Visibility.HIDDEN) {
                    show(true)
                }
                visibility = Visibility.FORCE_DISPLAYED
            } else if (visibility == Visibility.FORCE_DISPLAYED) {
                visibility = Visibility.DISPLAYED
            }
        }
    }
}
