/*
 * Rx error consumer that shows a throwable as a silent error report on the activity reached via
 * the owner's parent controller.
 */
package app.cart.controller

import app.crash.report.CrashReport
import io.reactivex.rxjava3.functions.Consumer

internal class ProjectErrorReporter(private val owner: ClearListTask) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        val host = owner.parent.controller.activity!!
        host.showError(CrashReport.ErrorReport(CrashReport.ReportType.SILENT, throwable))
    }
}
