/*
 * Invoking this subscribes to the holder's tracking-state subject and returns a Disposable that
 * ends the subscription. Every status is handed to StateChangeHandler's single instance on the UI
 * thread.
 */
package app.ar.visualization

import app.ar.TrackingStateHolder
import app.rx.Observer
import ar.evtelin.TrackingStates
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Subscribes the shared AR state to the tracking status of the session; each status is handed on
 * the UI thread of the fragment's activity. The returned handle detaches the observer.
 */
internal class TrackingStateObservable(
    private val states: TrackingStates,
    private val fragment: ArVisualizationFragment,
) : () -> Disposable {
    override fun invoke(): Disposable {
        // The TrackingStates passed in must be a TrackingStateHolder, or this cast throws
        // ClassCastException.
        val subscription = (states as TrackingStateHolder).trackingStateSubject.subscribe(
            object : Observer<TrackingStates.TrackingStatus> {
                override fun onNext(next: TrackingStates.TrackingStatus) {
                    // A status that arrives after the fragment has lost its activity is dropped.
                    fragment.activity?.runOnUiThread { StateChangeHandler.instance.accept(next) }
                }

                override fun onComplete() {}
            }
        )
        return Disposable.fromAction { subscription.dispose() }
    }
}
