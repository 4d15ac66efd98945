/*
 * Shows a DISPLAYED error report on the targets' controller when loading configurable targets
 * fails, and throws if that controller is null.
 */
package app.chooser.search.content

import app.crash.report.CrashReport.ErrorReport
import app.crash.report.CrashReport.ReportType
import io.reactivex.rxjava3.functions.Consumer

class ErrorConsumer(val owner: ConfiguratorSupplier) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        owner.targets.controller!!.showError(ErrorReport(ReportType.DISPLAYED, throwable))
    }
}
