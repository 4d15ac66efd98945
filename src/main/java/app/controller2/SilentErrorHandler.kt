/*
 * Wraps a throwable in a SILENT error report and hands it to the current implementation's
 * showError.
 */
package app.controller2

import app.crash.report.CrashReport

object SilentErrorHandler : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        AppController.getAppImplementation().showError(
            CrashReport.ErrorReport(CrashReport.ReportType.SILENT, throwable)
        )
    }
}
