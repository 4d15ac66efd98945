/*
 * Rx Consumer that casts each received value to Throwable and passes it to showError, wrapped in a
 * SILENT crash report.
 */
package app.dorraren

import app.crash.report.CrashReport
import io.reactivex.rxjava3.functions.Consumer

class SilentThrowableConsumer<T>(val supplier: RuntimeExceptionObservableSupplier) :
    Consumer<T> {
    override fun accept(throwable: T) {
        supplier.appImplementation.showError(
            CrashReport.ErrorReport(
                CrashReport.ReportType.SILENT,
                throwable as Throwable
            )
        )
    }
}
