/*
 * Single shared callback that sends each exception, as a SILENT crash report, to the global
 * application's showError.
 */
package app.dorraren

import app.command.ModelUtils
import app.controller2.AppController
import app.crash.report.CrashReport

object SilentErrorLogger : ModelUtils.ErrorCallback {

    override fun onError(e: Exception) {
        AppController.appImplementation
            .showError(CrashReport(CrashReport.ReportType.SILENT, e).report)
    }
}
