package app.dorraren

import app.controller2.AppController
import app.crash.report.CrashReport

/**
 * Reports the throwable silently.
 */
object ThrowableReportingFunction : (Throwable) -> Unit {

    // region (Throwable) -> Unit

    public override fun invoke(throwable: Throwable) {
        // Silent report: recorded, not shown to the user.
        AppController.appImplementation
            .showError(CrashReport.ErrorReport(CrashReport.ReportType.SILENT, throwable))
    }

    // endregion
}
