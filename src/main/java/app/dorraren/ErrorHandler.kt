package app.dorraren

import app.crash.report.CrashReport

/**
 * Silent reporter for UserCapturesCollectStep that shows errors through the owner's app.
 */
class ErrorHandler(
    private val owner: UserCapturesCollectStep
) : (Throwable) -> Unit {

    override fun invoke(error: Throwable) {
        val report = CrashReport.ErrorReport(CrashReport.ReportType.SILENT, error)
        owner.app.showError(report)
    }
}
