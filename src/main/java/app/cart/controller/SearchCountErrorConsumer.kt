/*
 * Generic error consumer for a FlowHolder's load: each error reaches the ShadeFlow's activity as a
 * silent ErrorReport.
 */
package app.cart.controller

import app.crash.report.CrashReport
import io.reactivex.rxjava3.functions.Consumer

/**
 * Reports an error silently to the crash report without showing it to the user.
 */
class SearchCountErrorConsumer<T>(private val parent: FlowHolder) : Consumer<T> {
    override fun accept(o: T) {
        // Anything that is not a Throwable fails here.
        o as Throwable
        // The ShadeFlow's activity is asserted non-null, so it must still be attached when the
        // error arrives.
        parent.outer.activity!!.run {
            showError(
                CrashReport.ErrorReport(
                    CrashReport.ReportType.SILENT, o
                )
            )
        }
    }
}
