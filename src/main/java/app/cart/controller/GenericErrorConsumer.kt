/*
 * Casts each received value to Throwable and shows it through the capture owner's activity as a
 * DISPLAYED error report, with the report message set to the flavor's generic error string.
 */
package app.cart.controller

import app.configurator3.getFlavorString
import app.crash.report.CrashReport
import com.talrerel.osmose.android.jcbordelet.R
import io.reactivex.rxjava3.functions.Consumer

internal class GenericErrorConsumer<T>(private val outer: CartRecapCapture) : Consumer<T> {
    override fun accept(o: T) {
        val throwable = o as Throwable
        val report = CrashReport.ErrorReport(CrashReport.ReportType.DISPLAYED, throwable)

        report.message = outer.owner.getFlavorString(R.string.error_generic)

        this.outer.owner.activity!!.showError(report)
    }
}
