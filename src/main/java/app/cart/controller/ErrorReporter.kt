/*
 * Rx error consumer that shows any throwable as a silent error report on the host activity reached
 * through the owner's controller.
 */
package app.cart.controller

import app.crash.report.CrashReport
import io.reactivex.rxjava3.functions.Consumer

internal class ErrorReporter(private val owner: CompletableAction) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        val host = owner.controller.activity!!
        host.showError(CrashReport.ErrorReport(CrashReport.ReportType.SILENT, throwable))
    }
}
