/*
 * Error consumer for a ChooserHolder. It shows the Throwable as a displayed error report, disables
 * the search state's flags, then calls onDone just as a successful result does.
 */
package app.cart.controller

import app.crash.report.CrashReport
import io.reactivex.rxjava3.functions.Consumer

class ErrorStopConsumer<T>(private val owner: ChooserHolder) : Consumer<T> {

    override fun accept(o: T) {
        o as Throwable
        owner.outer.activity!!.apply {
            showError(
                CrashReport.ErrorReport(
                    CrashReport.ReportType.DISPLAYED, o
                )
            )
            owner.outer.searchState.flags.isEnabled = false
        }
        owner.onDone()
    }
}
