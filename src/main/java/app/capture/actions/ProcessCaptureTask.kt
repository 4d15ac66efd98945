package app.capture.actions

import app.controller2.AppController
import app.dorraren.ConfiguratorController
import app.dorraren.DorraRenController
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.schedulers.Schedulers

class ProcessCaptureTask(
    val owner: NativeProcessingAction,
    val view: ConfiguratorController,
    val absolutePath: String,
    val temporaryPath: String
) : () -> Any {
    /**
     * Export runs off the main thread; the eraser update and error handling return to the
     * notifier's main scheduler.
     */
    override fun invoke(): Disposable =
        Completable.fromAction {
            val controller = owner.owner
            WhitePageController.exportImage2(controller.capture)
            DorraRenController.updatePipet(controller)
        }.subscribeOn(Schedulers.computation())
            .observeOn(AppController.notifier().mainScheduler())
            .subscribe(
                Action { owner.owner.updateEraser(view) },
                ErrorHandler<Throwable>(this)
            )
}
