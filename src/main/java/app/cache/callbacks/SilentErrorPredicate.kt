package app.cache.callbacks

import app.crash.report.CrashReport
import io.reactivex.rxjava3.functions.Predicate

/**
 * Reports the error silently and swallows it.
 */
object SilentErrorPredicate : Predicate<Throwable> {
    override fun test(throwable: Throwable): Boolean {
        // Always returns true, so onErrorComplete turns every failure into completion after
        // reporting it.
        CrashReport.ErrorReport(CrashReport.ReportType.SILENT, throwable).report()
        return true
    }
}
