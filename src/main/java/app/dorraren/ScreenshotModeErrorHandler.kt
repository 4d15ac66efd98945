/*
 * An RxJava error consumer for the screenshot mode stream that files a silent report and then sets
 * the mode to off.
 */
package app.dorraren

import app.controller2.AppController
import app.crash.report.CrashReport
import io.reactivex.rxjava3.functions.Consumer

/**
 * The screenshot mode stream failed: the error is reported silently and the mode is taken as left.
 */
class ScreenshotModeErrorHandler(private val screenshotController: ScreenshotController) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        AppController.appImplementation.showError(
            CrashReport.ErrorReport(CrashReport.ReportType.SILENT, error)
        )
        // The report goes out first, so a failure inside onModeChanged cannot skip it.
        screenshotController.onModeChanged(false)
    }
}
