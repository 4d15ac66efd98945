/*
 * Hands the writer's file callback to ScreenshotController, passing the file, or null, straight to
 * onScreenshotTaken.
 */
package app.dorraren

import java.io.File

/**
 * Receives the file each screenshot was written to (null when it could not be written).
 */
class FileResultHandler(private val screenshotController: ScreenshotController) : (File?) -> Unit {
    override fun invoke(file: File?) {
        screenshotController.onScreenshotTaken(file)
    }
}
