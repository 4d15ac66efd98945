/*
 * Wraps each error from the tags load in a SILENT crash report and passes it to the loader's
 * MainView showError.
 */
package app.catalog.actions

import app.crash.report.CrashReport
import io.reactivex.rxjava3.functions.Consumer

class SilentErrorReporter(private val owner: LocalTagsLoader) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        owner.callback.showError(CrashReport.ErrorReport(CrashReport.ReportType.SILENT, error))
    }
}
