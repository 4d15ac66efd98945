/*
 * Rx error consumer that shows each throwable it receives to the user as a DISPLAYED crash report.
 */
package app.capture.actions

import app.controller2.AppController
import app.crash.report.CrashReport
import io.reactivex.rxjava3.functions.Consumer

object CaptureErrorConsumer : Consumer<Throwable> {
    @Throws(Throwable::class)
    override fun accept(throwable: Throwable) {
        AppController.getAppImplementation().showError(
            CrashReport.ErrorReport(CrashReport.ReportType.DISPLAYED, throwable)
        )
    }
}
