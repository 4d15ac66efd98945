/*
 * Shows a failure from ProjectPreparer's recap collection to the user as a DISPLAYED error report.
 */
package app.cart.controller

import app.crash.report.CrashReport.ReportType as ErrorMode
import app.crash.report.CrashReport.ErrorReport
import io.reactivex.rxjava3.functions.Consumer

class ProjectErrorConsumer(
    val host: ProjectPreparer
) : Consumer<Throwable> {
    
    
    override fun accept(source: Throwable) {
        host.viewModel.activity!!.showError(ErrorReport(ErrorMode.DISPLAYED, source))
    }
}
