/*
 * Casts each received value to Throwable and passes it to the owner's activity as a SILENT error
 * report.
 */
package app.cart.controller

import app.crash.report.CrashReport
import io.reactivex.rxjava3.functions.Consumer

internal class SilentErrorConsumer<T>(private val outer: ActivityFragmentBase) : Consumer<T> {
    override fun accept(o: T) {
        val throwable = o as Throwable

        this.outer.activity!!.showError(CrashReport.ErrorReport(CrashReport.ReportType.SILENT, throwable))
    }
}
