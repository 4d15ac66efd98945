/*
 * Shared error callback that wraps each exception in a SILENT crash report and hands that report
 * to AppController's application through showError.
 */
package app.dorraren

import app.command.ModelUtils
import app.controller2.AppController
import app.crash.report.CrashReport

object SilentExceptionReporter : ModelUtils.ErrorCallback {

    // region ModelUtils.ErrorCallback

    public override fun onError(e: Exception) {
        AppController.appImplementation
            .showError(CrashReport(CrashReport.ReportType.SILENT, e).report)
    }

    // endregion
}
