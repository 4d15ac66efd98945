package app.dorraren

import app.configurator2.ScreenshotNamer

/**
 * The configurator's screenshots: a [ScreenshotRequest] says which kind of screenshot is taken.
 */
object ScreenshotController {

    /** A screenshot to take; its [type] decides where the file is written and how it is named. */
    class ScreenshotRequest {
        var type: ScreenshotNamer.ScreenshotType = ScreenshotNamer.ScreenshotType.SCREENSHOT
    }
}
