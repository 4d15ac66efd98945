/*
 * Chooses by kind one subscription on the owner's screenshot controller and returns its
 * Disposable. Kind 1 subscribes to the command service's screenshot mode stream with
 * ScreenshotToDoHandler and ScreenshotModeErrorHandler. Kind 0 maps screenshot results through
 * ScreenshotStateMapper and ScreenshotFileMapper, observes them on the application's timeSource
 * scheduler and hands them to FileResultHandler, with errors going to
 * ScreenshotDisplayErrorHandler. Any other kind throws NullPointerException.
 */
package app.dorraren

import app.command.CommandService
import app.configurator2.RxUtils
import app.configurator2.ScreenshotFileMapper
import app.controller2.AppController
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer

/**
 * Subscribes to the screenshot mode changes (kind 1) or to the screenshot results (kind 0).
 */
class ScreenshotObservableSupplier(
    private val kind: Int,
    private val owner: Any?
) :
    () -> Disposable {

    override fun invoke(): Disposable {
        if (kind != 0) {
            if (kind != 1) {
                throw NullPointerException()
            }
            val screenshotController = (owner as ConfiguratorController).screenshotController
            return RxUtils.toFlowable(CommandService.modeScreenshot())
                .subscribe(
                    ScreenshotToDoHandler(screenshotController),
                    ScreenshotModeErrorHandler(screenshotController)
                )
        }
        val screenshotController = (owner as ConfiguratorController).screenshotController
        val file = Observable.fromPublisher(RxUtils.toFlowable(CommandService.screenshotResults()))
            .map(ScreenshotStateMapper(screenshotController))
        val onScreenshotTaken = FileResultHandler(screenshotController)
        val onError = ScreenshotDisplayErrorHandler(screenshotController)
        // Both map steps come before observeOn, so only the two handlers run on timeSource.
        return file.map(ScreenshotFileMapper)
            .observeOn(AppController.appImplementation.timeSource)
            .subscribe(
                Consumer(onScreenshotTaken),
                Consumer(onError)
            )
    }
}
