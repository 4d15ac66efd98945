/*
 * An RxJava consumer that passes each Boolean mode value straight to onModeChanged, without
 * filtering repeated values.
 */
package app.dorraren

import io.reactivex.rxjava3.functions.Consumer

/**
 * Receives the screenshot view's mode (shown or hidden) and hands it to the screenshot controller.
 */
class ScreenshotToDoHandler(private val screenshotController: ScreenshotController) : Consumer<Boolean> {
    override fun accept(active: Boolean) {
        screenshotController.onModeChanged(active)
    }
}
