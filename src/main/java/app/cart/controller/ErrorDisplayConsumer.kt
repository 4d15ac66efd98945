/*
 * Error consumer for a ProjectHolder. It casts the emitted item to Throwable and shows it on the
 * owner's activity as a displayed error report, with the message replaced by the flavored generic
 * error string.
 */
package app.cart.controller

import app.configurator3.getFlavorString
import app.crash.report.CrashReport
import com.talrerel.osmose.android.jcbordelet.R
import io.reactivex.rxjava3.functions.Consumer

class ErrorDisplayConsumer<T>(
    private val owner: ProjectHolder
): Consumer<T> {

    override fun accept(o: T) {
        o as Throwable
        owner.outer.activity!!.run {
            showError(
                CrashReport.ErrorReport(
                    CrashReport.ReportType.DISPLAYED, o
                ).apply {
                    message = getFlavorString(
                        owner.outer, R.string.error_generic
                    )
                }
            )
        }
    }
}
