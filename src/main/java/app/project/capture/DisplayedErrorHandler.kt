/*
 * Files a DISPLAYED crash report for the owning task's throwable, after adding header lines built
 * from the task's project to the app log.
 */
package app.project.capture

import app.controller2.AppController
import app.crash.report.CrashReport
import app.crash.report.ExtraHeaderLog
import app.crash.report.ProjectLog
import io.reactivex.rxjava3.functions.Consumer

class DisplayedErrorHandler(val owner: CreateProjectTask) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        val appImplementation = AppController.appImplementation
        val report = CrashReport.ErrorReport(CrashReport.ReportType.DISPLAYED, throwable)
        val extraHeaders = ExtraHeaderLog(ProjectLog(owner.project))
        // Header building and logging sit in their own try, so any failure there still lets
        // showError run.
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
