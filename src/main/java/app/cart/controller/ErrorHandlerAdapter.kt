/*
 * Forwards each crash error report to the bound activity's showError, so the activity can serve as
 * a plain callback.
 */
package app.cart.controller

import app.crash.report.CrashReport
import app.drawer.BaseActivity

class ErrorHandlerAdapter(private val receiver: BaseActivity): (CrashReport.ErrorReport) -> Unit {
    override fun invoke(report: CrashReport.ErrorReport) = receiver.showError(report)
}
