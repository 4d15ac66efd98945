/*
 * Runs CaptureSaveTask once on the computation scheduler when invoked, subscribing without
 * callbacks and returning the Disposable of that subscription.
 */
package app.capture.actions

import app.dorraren.ConfiguratorController
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

class SaveCaptureAction(
    val owner: WhitePageController,
    val view: ConfiguratorController
) : () -> Disposable {
    override fun invoke(): Disposable =
        Completable.fromRunnable(CaptureSaveTask(this)).subscribeOn(Schedulers.computation())
            .subscribe()
}
