/*
 * Passes each exception, wrapped in a SILENT crash report, to the showError of AppController's
 * global application. Unlike DispatcherErrorLogger, it takes no handler.
 */
package app.dorraren

import app.command.ModelUtils
import app.controller2.AppController
import app.crash.report.CrashReport

/**
 * Reports the exception silently.
 */
object SilentErrorHandler : ModelUtils.ErrorCallback {

    // region ModelUtils.ErrorCallback

    public override fun onError(e: Exception) {
        AppController.appImplementation
            .showError(CrashReport(CrashReport.ReportType.SILENT, e).report)
    }

    // endregion
}
