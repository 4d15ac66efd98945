/*
 * Appends each furniture report as CSV to the runner's report stream, then calls finishScript for
 * the loader's controller.
 */
package app.configuration.loader

import com.talrerel.osmose.core.model.objects.runtime.ConfigurationReport
import io.reactivex.rxjava3.functions.Consumer

/**
 * Writes the furnitures' reports to the script's report file as CSV under one header (with the
 * part columns when the scope is detailed), then finishes the script, which closes the file. With
 * no configuration at all, the script finishes with no report.
 */
class ConfigurationReportWriter(val loader: ConfigurationLoader) : Consumer<List<Any>> {
    override fun accept(reports: List<Any>) {
        // Only the first report has index == 0, which toCSV takes as the header flag, so the
        // header is written once; the stream is asked for again for each report, with no header
        // writer.
        reports.forEachIndexed { index, report ->
            loader.owner.openReportStream(null)
                    .append(ConfigurationReport.toCSV(report as ConfigurationReport, loader.scope.isDetailed, index == 0, loader.useConfig))
        }
        // Runs after the loop whatever the list size, so the script is finished only once every
        // report has been appended.
        loader.owner.finishScript(loader.target)
    }
}
