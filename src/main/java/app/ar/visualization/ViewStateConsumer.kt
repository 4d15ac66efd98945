package app.ar.visualization

import app.controller2.AppController
import ar.evtelin.TrackingStates
import io.reactivex.rxjava3.functions.Consumer

/**
 * Stores each received [TrackingStates.OrientationState] in the app model and notifies the
 * model's listener.
 */
internal object ViewStateConsumer : Consumer<Any> {

    /**
     * Any other type of value throws ClassCastException here rather than being ignored.
     */
    override fun accept(viewOrientationState: Any) {
        val appModel = AppController.getApiClient().getAppModel()
        appModel.orientationState = viewOrientationState as TrackingStates.OrientationState
        // The listener is called after the state is stored, so it reads the new value from the
        // model.
        appModel.listener.onOrientationStateChanged()
    }
}
