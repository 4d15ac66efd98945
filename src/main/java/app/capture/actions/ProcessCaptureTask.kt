/*
 * Runs CaptureImportTask on the computation scheduler and reports back on the main thread
 * scheduler: success refreshes the eraser image of the owning controller, and failure goes to
 * ErrorHandler. The returned Disposable can cancel the subscription.
 */
package app.capture.actions

import app.controller2.AppController
import app.dorraren.ConfiguratorController
import unnamed.CaptureImportTask
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.schedulers.Schedulers

class ProcessCaptureTask(
    val owner: NativeProcessingAction,
    val view: ConfiguratorController,
    val inputFile: String,
    val outputFile: String
) : () -> Disposable {
    override fun invoke(): Disposable =
        Completable.fromAction(CaptureImportTask(0, this)).subscribeOn(Schedulers.computation())
            .observeOn(AppController.getAppImplementation().mainThreadScheduler())
            .subscribe(
                Action { owner.controller.updateEraser(view) },
                ErrorHandler<Throwable>(this)
            )
}
