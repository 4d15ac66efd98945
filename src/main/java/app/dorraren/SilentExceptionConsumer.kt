/*
 * Rx Consumer that casts each received value to Exception and reports it through the supplier's
 * app implementation as a SILENT error report.
 */
package app.dorraren

import app.crash.report.CrashReport
import io.reactivex.rxjava3.functions.Consumer

class SilentExceptionConsumer<T>(val supplier: RuntimeExceptionObservableSupplier) :
    Consumer<T> {
    override fun accept(e: T) {
        supplier.appImplementation.showError(
            CrashReport.ErrorReport(
                CrashReport.ReportType.SILENT,
                e as Exception
            )
        )
    }
}
