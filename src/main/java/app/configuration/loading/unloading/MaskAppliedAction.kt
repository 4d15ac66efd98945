/*
 * Engine error callback for the mask request. The exception is wrapped in a SILENT ErrorReport and
 * reported, and it is never rethrown.
 */
package app.configuration.loading.unloading

import app.command.ModelUtils
import app.crash.report.CrashReport.ErrorReport
import app.crash.report.CrashReport.ReportType

/** Failure of the capture mask's pixmap request sent to the engine: reported silently, the scene keeps its current capture. */
object MaskAppliedAction : ModelUtils.ErrorCallback {
    override fun onError(e: Exception) {
        ErrorReport(ReportType.SILENT, e).report()
    }
}
