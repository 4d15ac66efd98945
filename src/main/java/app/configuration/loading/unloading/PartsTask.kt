package app.configuration.loading.unloading

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable

/**
 * The parts step of the model's operation queue: runs [operation]; when it ends, with a result or
 * an error (which the operation reports itself), [onComplete] then [onFinished] run, the latter
 * launching the next queued operation. The returned [Disposable] cancels the operation.
 */
class PartsTask(
    private val operation: Single<*>,
    private val onComplete: () -> Unit,
    private val onFinished: () -> Unit,
    private val completeActions: List<() -> Unit>
) : () -> Disposable {
    override fun invoke(): Disposable = operation
        .doAfterTerminate {
            onComplete()
            onFinished()
        }
        .subscribe({ }, { })
}
