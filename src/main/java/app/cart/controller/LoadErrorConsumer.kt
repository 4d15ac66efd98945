/*
 * Shows any error from ProjectSaveFlow's pipeline to the user as a DISPLAYED error report on the
 * view model's activity.
 */
package app.cart.controller

import app.crash.report.CrashReport.ReportType as ErrorMode
import app.crash.report.CrashReport.ErrorReport
import io.reactivex.rxjava3.functions.Consumer

class LoadErrorConsumer(
    val owner: ProjectSaveFlow
) : Consumer<Throwable> {
    
    
    override fun accept(it: Throwable) {
        owner.viewModel.activity!!.showError(ErrorReport(ErrorMode.DISPLAYED, it))
    }
}
