/*
 * Casts each received value to Throwable and shows it on the owner's activity as a DISPLAYED error
 * report.
 */
package app.cart.controller

import app.crash.report.CrashReport
import io.reactivex.rxjava3.functions.Consumer

internal class DisplayedErrorConsumer<T>(private val outer: ActivityFragmentBase) : Consumer<T> {
    override fun accept(o: T) {
        val throwable = o as Throwable

        outer.activity!!.showError(CrashReport.ErrorReport(CrashReport.ReportType.DISPLAYED, throwable))
    }
}
