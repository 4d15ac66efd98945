/*
 * Hands each throwable, with no added message, to the report handler as an error report. Only its
 * SILENT type sets it apart from the displayed reports of MaskSaveErrorHandler.
 */
package app.dorraren

import app.crash.report.CrashReport
import app.crash.report.ReportHandler

/**
 * Reports errors as SILENT through the given report handler, so nothing is shown.
 */
class PendingStepsErrorHandler(
    private val reportHandler: ReportHandler
) : (Throwable) -> Unit {

    override fun invoke(error: Throwable) {
        val report = CrashReport.ErrorReport(CrashReport.ReportType.SILENT, error)
        reportHandler.showError(report)
    }
}
