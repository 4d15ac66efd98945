package app.configuration

import app.configuration.loading.unloading.VisibilityController.Visibility
import app.dorraren.ConfiguratorController

class SetForceDisplayedAction(
    private val forceDisplayed: Boolean
) : (ConfiguratorController) -> Unit {

    /**
     * Forcing display first reveals hidden furniture; clearing it drops only a forced state back
     * to displayed, leaving others untouched.
     */
    override fun invoke(model: ConfiguratorController) {
        with(model.visibility) {
            if (forceDisplayed) {
                if (state == Visibility.HIDDEN) {
                    showFurniture(true)
                }
                state = Visibility.FORCE_DISPLAYED
            } else if (state == Visibility.FORCE_DISPLAYED) {
                state = Visibility.DISPLAYED
            }
        }
    }
}
