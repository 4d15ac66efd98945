/*
 * Stateless singleton callback that builds a silent ErrorReport from the value and calls report on
 * it directly.
 */
package app.catalog.actions

import app.common.function.Callback
import app.crash.report.CrashReport

/**
 * Reports the error of a background refresh as a SILENT crash report; the value must be a
 * Throwable.
 */
internal object SilentErrorCallback : Callback<Any> {
    override fun call(error: Any) {
        CrashReport.ErrorReport(CrashReport.ReportType.SILENT, error as Throwable).report()
    }
}
