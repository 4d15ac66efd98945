package app.cart.controller

import app.crash.report.ProjectLog as ProjectFiles
import app.crash.report.ExtraHeaderLog as ProjectFilesCollector
import app.crash.report.CrashReport.ReportType as ErrorMode
import app.crash.report.CrashReport.ErrorReport
import app.controller2.AppController
import io.reactivex.rxjava3.functions.Consumer

/**
 * Handles a failed save: adds the project's log lines, reports the error silently and clears the
 * pending save.
 */
class ErrorReportConsumer(
    val owner: SaveProjectTask
) : Consumer<Throwable> {
    
    
    override fun accept(it: Throwable) {
        with(owner) {
            val host = parent.outer.activity!!
            val report = ErrorReport(
                ErrorMode.SILENT,
                it
            )
            val collector = ProjectFilesCollector(ProjectFiles(project))
            
            
            // The log lines are added before the error is shown; any failure here is swallowed so the
            // report still happens.
            try {
                val paths = ArrayList<String>()
                collector.invoke(paths)
                AppController.getInstance().addLogLines(paths)
            } catch (t: Throwable) {
                // log failures are ignored
            }
            
            host.showError(report)
            
            
            // Cleared so a new save can start.
            parent.outer.saveDisposable = null
        }
    }
}
