package app.catalog.child.mappers

import app.crash.report.CrashReport
import io.reactivex.rxjava3.functions.Consumer

/**
 * Lambda implementation of Rx Consumer that: reports an error to the fragment's report
 * handler as displayed.
 *
 * @property owner is the loader that holds the fragment.
 */
class ErrorConsumer(
    val owner: OptissimeFurnitureLoader
) : Consumer<Any> {

    override fun accept(t: Any) {
        // The value must be a Throwable, and reportHandler must be set, or this call throws.
        val localError = t as Throwable
        owner.fragment.reportHandler!!.showError(
            CrashReport.ErrorReport(CrashReport.ReportType.DISPLAYED, localError)
        )
    }
}
