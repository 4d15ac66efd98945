/*
 * Shows any throwable to the user as a DISPLAYED error report on the host controller's activity.
 */
package app.cart.controller

import app.crash.report.CrashReport.ReportType as ErrorMode
import app.crash.report.CrashReport.ErrorReport
import io.reactivex.rxjava3.functions.Consumer

class ThrowableDisplayConsumer(
    val host: CatalogControllerParametric
) : Consumer<Throwable> {
    
    
    override fun accept(throwable: Throwable) {
        host.activity!!.showError(ErrorReport(ErrorMode.DISPLAYED, throwable))
    }
}
