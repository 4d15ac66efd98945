package app.configuration.loader

import com.talrerel.osmose.core.model.objects.runtime.ConfigurationReport
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.functions.Consumer

/**
 * Writes the merged report to the script's report file as CSV (with the part columns when the
 * scope is detailed), then finishes the script, which closes the file. With no configuration at
 * all, the script finishes with no report.
 */
class ConfigurationReportWriter(val loader: ConfigurationLoader) : Consumer<Any>, Action {
    override fun accept(t: Any) {
        val report = t as ConfigurationReport
        loader.owner.openReportStream(null)
                .append(ConfigurationReport.toCSV(report, loader.scope.isDetailed, true, loader.useConfig))
        loader.owner.finishScript(loader.target)
    }

    override fun run() {
        loader.owner.finishScript(loader.target)
    }
}
