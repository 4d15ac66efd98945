/*
 * Error consumer of a ProjectLoader: the throwable is wrapped in a silent ErrorReport and handed
 * to the controller's activity through showError, so the activity must be attached.
 */
package app.cart.controller

import app.crash.report.CrashReport
import io.reactivex.rxjava3.functions.Consumer

/**
 * A failed removal is reported silently, as for the removal of all projects.
 */
internal class ProjectLoadErrorConsumer(private val owner: ProjectLoader) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        owner.controller.activity!!.showError(CrashReport.ErrorReport(CrashReport.ReportType.SILENT, throwable))
    }
}
