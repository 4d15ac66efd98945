/*
 * Shows each received error through the app implementation as a DISPLAYED crash report;
 * ProjectLoadConsumer passes it on as its error handler.
 */
package app.configurator2

import app.controller2.AppController
import app.crash.report.CrashReport
import io.reactivex.rxjava3.functions.Consumer

internal object ErrorDisplayConsumer : Consumer<Throwable> {
    override fun accept(throwable : Throwable) {
        AppController.getAppImplementation()
            .showError(CrashReport.ErrorReport(CrashReport.ReportType.DISPLAYED, throwable))
    }
}
