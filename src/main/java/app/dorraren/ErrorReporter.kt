/*
 * Shows each received value, cast to Throwable, as a DISPLAYED error report on the shared
 * application. Kinds 0 and 1 behave the same, and any other kind throws NullPointerException. The
 * companion keeps one instance of each kind.
 */
package app.dorraren

import app.controller2.AppController
import app.crash.report.CrashReport
import io.reactivex.rxjava3.functions.Consumer

class ErrorReporter<T>(private val kind: Int) : Consumer<T> {

    override fun accept(value: T) {
        if (kind != 0 && kind != 1) {
            throw NullPointerException()
        }
        val throwable = value as Throwable
        AppController.appImplementation.showError(
            CrashReport.ErrorReport(CrashReport.ReportType.DISPLAYED, throwable)
        )
    }

    companion object {
        @JvmField val displayInstance = ErrorReporter<Any?>(0)

        @JvmField val displayAltInstance = ErrorReporter<Any?>(1)
    }
}
