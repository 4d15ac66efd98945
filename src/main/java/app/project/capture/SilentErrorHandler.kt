/*
 * Files a SILENT crash report for the owning task's throwable, after adding header lines built
 * from the task's project to the app log.
 */
package app.project.capture

import app.controller2.AppController
import app.crash.report.CrashReport
import app.crash.report.ExtraHeaderLog
import app.crash.report.ProjectLog
import io.reactivex.rxjava3.functions.Consumer

class SilentErrorHandler(val owner: CreateProjectTask) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        val appImplementation = AppController.appImplementation
        val report = CrashReport.ErrorReport(CrashReport.ReportType.SILENT, throwable)
        val extraHeaders = ExtraHeaderLog(ProjectLog(owner.project))
        // Any throwable from building or logging the headers is swallowed, so showError is still
        // reached.
        try {
            val headers = ArrayList<String>()
            extraHeaders(headers)
            AppController.getInstance().addLogLines(headers)
        } catch (e: Throwable) {
            // extra headers are optional, the report is sent anyway
        }
        appImplementation.showError(report)
    }
}
