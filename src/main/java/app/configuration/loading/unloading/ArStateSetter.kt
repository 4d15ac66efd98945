/*
 * Applies a tracking status to the scene: stores it as the search state, has the listener apply
 * it, then asks the owner to update the AR state with the animate flag.
 */
package app.configuration.loading.unloading

import app.dorraren.ConfiguratorController
import ar.evtelin.TrackingStates.TrackingStatus

class ArStateSetter(
    private val owner: ArConfiguratorController,
    private val arState: TrackingStatus,
    private val animate: Boolean
) : (ConfiguratorController) -> Unit {
    override fun invoke(controller: ConfiguratorController): Unit = with(controller) {
        with(sceneController) {
            searchState = this@ArStateSetter.arState
            listener.applyState()
            owner.updateArState(controller, animate)
        }
    }
}
