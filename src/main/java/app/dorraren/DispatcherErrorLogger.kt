/*
 * Wraps each reported exception in a SILENT crash report and passes its report to the supplied
 * application's showError.
 */
package app.dorraren

import app.command.ModelUtils
import app.controller2.AppImplementation
import app.crash.report.CrashReport

class DispatcherErrorLogger(private val handler: AppImplementation) : ModelUtils.ErrorCallback {

    override fun onError(e: Exception) {
        handler.showError(CrashReport(CrashReport.ReportType.SILENT, e).report)
    }
}
