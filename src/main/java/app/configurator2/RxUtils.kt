package app.configurator2

import app.rx.Subject
import app.rx.ObservableSource
import app.rx.Observer
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.FlowableTransformer
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.BehaviorSubject
import org.reactivestreams.Publisher

internal object RxUtils {
    /**
     * Utility method to convert an [ObservableSource] into a Flowable
     * buffering its items.
     */
    fun <T> toFlowable(source : ObservableSource<T>) : Flowable<T> {
        // A BehaviorSubject replays only the latest item to a late subscriber, so earlier items
        // are lost before subscription.
        val subject = BehaviorSubject.create<T>()
        // The cast throws ClassCastException if the source is not a Subject. The observer also
        // forwards no errors to the subject.
        val disposable = (source as Subject<T>).subscribe(object : Observer<T> {
                override fun onComplete() { subject.onComplete() }
                override fun onNext(t : T) { subject.onNext(t) }
        })
        return subject
            .toFlowable(BackpressureStrategy.BUFFER)
            .doOnCancel(disposable::dispose)
            .subscribeOn(Schedulers.computation())
    }

    /** Flattens lists of [DOWN] into a [Flowable] of [DOWN] */
    class ListFlattenTransformer<DOWN> : FlowableTransformer<MutableList<DOWN>, DOWN> {
        override fun apply(
            upstream : Flowable<MutableList<DOWN>>
        ) : Publisher<DOWN> =
            upstream.flatMap { downs ->
                Flowable.create(ListEmitter(downs), BackpressureStrategy.BUFFER)
            }
    }
}
