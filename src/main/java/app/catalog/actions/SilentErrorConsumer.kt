/*
 * Wraps any stream error in a silent crash error report and hands it to `params.onError`.
 */
package app.catalog.actions

import app.catalog.actions.BugReportHelper.DebugDownloadAction
import app.crash.report.CrashReport
import io.reactivex.rxjava3.functions.Consumer

internal class SilentErrorConsumer(
    private val params: DebugDownloadAction
) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        params.onError(
            CrashReport.ErrorReport(CrashReport.ReportType.SILENT, throwable)
        );
    }

}
