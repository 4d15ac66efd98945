/*
 * Wraps a queued parts operation so that it runs off the main thread and, however it ends, hands
 * control back to the queue on the main thread.
 */
package app.configuration.loading.unloading

import app.controller2.AppController
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * The parts step of the model's operation queue: runs [operation] in the background; when it ends,
 * with a result or an error (which the operation reports itself), [onComplete] then [onFinished]
 * run on the main thread, the latter launching the next queued operation. The returned
 * [Disposable] cancels the operation.
 */
class PartsTask(
    private val operation: Single<*>,
    private val onComplete: () -> Unit,
    private val onFinished: () -> Unit,
    private val completeActions: List<() -> Unit>
) : () -> Disposable {
    /**
     * Both callbacks fire after success or error, onComplete before onFinished. Disposing before
     * the end skips them, because doAfterTerminate does not run on dispose. The empty error
     * handler keeps the error from reaching RxJava's global handler.
     */
    override fun invoke(): Disposable = operation
        .subscribeOn(Schedulers.computation())
        .observeOn(AppController.appImplementation.mainThreadScheduler())
        .doAfterTerminate {
            onComplete()
            onFinished()
        }
        .subscribe({ }, { })
}
