/*
 * Invoking this subscribes to the holder's distance subject and returns a Disposable that ends
 * that subscription. Each new DistanceState is written to the API client's AR state on the UI
 * thread.
 */
package app.ar.visualization

import app.ar.TrackingStateHolder
import app.controller2.AppController
import app.rx.Observer
import ar.evtelin.DistanceState
import ar.evtelin.TrackingStates
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Keeps the shared AR state's distance feedback equal to the distance state of the session; each
 * state is stored on the UI thread of the fragment's activity.
 */
internal class DistanceStateObservable(
    private val states: TrackingStates,
    private val fragment: ArVisualizationFragment,
) : () -> Disposable {
    override fun invoke(): Disposable {
        // The TrackingStates passed in must be a TrackingStateHolder; anything else throws
        // ClassCastException here.
        val subscription = (states as TrackingStateHolder).distanceSubject.subscribe(
            object : Observer<DistanceState> {
                override fun onNext(next: DistanceState) {
                    // Once the fragment has no activity, states are dropped instead of stored.
                    fragment.activity?.runOnUiThread { AppController.apiClient.arState.distance = next }
                }

                override fun onComplete() {}
            }
        )
        // Disposing the returned handle disposes the subscription; invoking again makes a second,
        // independent subscription.
        return Disposable.fromAction { subscription.dispose() }
    }
}
