/*
 * Moves the user context from white page edition step 1 to step 2, passing false; any other state
 * is left as it is.
 */
package app.configuration.loading.unloading

import app.dorraren.ConfiguratorController

object WhitePageStep2Advancer : (ConfiguratorController) -> Unit {
    override fun invoke(controller: ConfiguratorController): Unit = with(controller.sceneController) {
        if (userContextState == ArConfiguratorController.ArViewState.WHITE_PAGE_EDITION_STEP1) {
            setUserContextState(ArConfiguratorController.ArViewState.WHITE_PAGE_EDITION_STEP2, false)
        }
    }
}
