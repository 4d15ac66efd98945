package app.cart.controller

import com.app.osmose.core.logic.errors.ProjectFiles
import com.app.osmose.core.logic.errors.ProjectFilesCollector
import app.crash.report.CrashReport.ReportType as ErrorMode
import app.crash.report.CrashReport.ErrorReport
import com.app.osmose.core.logic.services.Managers
import io.reactivex.rxjava3.functions.Consumer

/**
 * Handles a failed save: deletes the project's files, reports the error silently and clears the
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
            
            
            // Cleanup runs before the error is shown; any failure here is swallowed so the report
            // still happens.
            try {
                val paths = ArrayList<String>()
                collector.invoke(paths)
                Managers.files().deleteAll(paths)
            } catch (t: Throwable) {
                // cleanup failures are ignored
            }
            
            host.showError(report)
            
            
            // Cleared so a new save can start.
            parent.outer.saveDisposable = null
        }
    }
}
