/*
 * Loads furniture entries on the computation scheduler and maps them through ReportHtmlBuilder
 * into the string that ReportFileWriter saves; failures go to ScriptErrorHandler.
 */
package app.configuration.loader

import app.data.cached.DataLayerManager
import app.datalayer.cached.FurnitureEntryLoader
import app.dorraren.ConfiguratorController
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.internal.operators.single.SingleFromCallable
import io.reactivex.rxjava3.schedulers.Schedulers

class ConfigurationReportTask(val owner: ScriptRunner, val target: ConfiguratorController) : () -> Disposable {
    override fun invoke(): Disposable {
        // A null data-layer instance throws when invoke is called, before any subscription.
        return SingleFromCallable(FurnitureEntryLoader(DataLayerManager.instance!!.furnitures))
                .subscribeOn(Schedulers.computation())
                .map(ReportHtmlBuilder)
                .subscribe(ReportFileWriter(this), ScriptErrorHandler(this))
    }
}
