package app.ar.visualization

import app.controller2.AppController
import ar.evtelin.TrackingStates
import io.reactivex.rxjava3.functions.Consumer

/**
 * Class called when the state of tracking changes.
 */
class StateChangeHandler private constructor() : Consumer<TrackingStates.TrackingStatus> {
    /**
     * Passes each tracking status to the shared AR state filter.
     */
    override fun accept(trackingStatus: TrackingStates.TrackingStatus) {
        AppController.apiClient.arState.setFilter(trackingStatus)
    }

    companion object {
        /**
         * Ensure that a single instance of this class exist.
         */
        val instance = StateChangeHandler()
    }
}
