/*
 * Invoking this subscribes to the holder's tracking-reason subject and returns a Disposable for
 * the subscription. Each orientation state goes to ViewStateConsumer on the UI thread.
 */
package app.ar.visualization

import app.ar.TrackingStateHolder
import app.rx.Observer
import ar.evtelin.TrackingStates
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Subscribes the app model to the orientation state of the session (whether the device is turned
 * enough towards the floor); each state is handed on the UI thread of the fragment's activity.
 */
internal class OrientationStateObservable(
    private val states: TrackingStates,
    private val fragment: ArVisualizationFragment,
) : () -> Disposable {
    override fun invoke(): Disposable {
        // The TrackingStates passed in must be a TrackingStateHolder, or this cast throws
        // ClassCastException.
        val subscription = (states as TrackingStateHolder).trackingReasonSubject.subscribe(
            object : Observer<TrackingStates.OrientationState> {
                override fun onNext(next: TrackingStates.OrientationState) {
                    // With no activity attached to the fragment, the state is dropped.
                    fragment.activity?.runOnUiThread { ViewStateConsumer.accept(next) }
                }

                override fun onComplete() {}
            }
        )
        return Disposable.fromAction { subscription.dispose() }
    }
}
