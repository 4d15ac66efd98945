/*
 * Reports each received error through the app implementation as a DISPLAYED crash report, the same
 * as ErrorDisplayConsumer; ConfiguratorOpenerConsumer uses it.
 */
package app.configurator2

import app.controller2.AppController
import app.crash.report.CrashReport
import io.reactivex.rxjava3.functions.Consumer

internal object ErrorNotifyConsumer : Consumer<Throwable> {
    override fun accept(throwable : Throwable) {
        AppController.getAppImplementation()
            .showError(CrashReport.ErrorReport(CrashReport.ReportType.DISPLAYED, throwable))
    }
}
