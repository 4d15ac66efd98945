/*
 * Makes the configurator visible again when the POIC startup step runs, and reports any failure
 * silently instead of letting it escape.
 */
package app.configuration.loading.unloading

import app.crash.report.CrashReport.ErrorReport
import app.crash.report.CrashReport.ReportType
import app.dorraren.ConfiguratorController
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.disposables.Disposable

/**
 * The startup POIC screen: once a clean or replacement load has ended, the configurator that
 * [ConfiguratorModel.updateScene] hid is shown again. The returned [Disposable] cancels it.
 */
class PoicStartupAction(private val controller: ConfiguratorController) : () -> Disposable {
    /**
     * No scheduler is set, so the presenter call runs on the calling thread during invoke.
     */
    override fun invoke(): Disposable =
        Completable.fromAction { controller.configuratorPresenter.setConfiguratorVisible(true) }
            .subscribe({ }, { ErrorReport(ReportType.SILENT, it).report() })
}
