/*
 * Passes each capture or write failure, unchanged, to the screenshot controller as a plain Kotlin
 * function value.
 */
package app.dorraren

/**
 * A screenshot could not be captured or written: the screenshot controller drops it and shows the
 * error.
 */
class ScreenshotDisplayErrorHandler(private val screenshotController: ScreenshotController) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        screenshotController.onScreenshotFailed(error)
    }
}
