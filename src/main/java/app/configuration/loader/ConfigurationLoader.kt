/*
 * Loads the scope's configurations through the runner, turns each one into a ConfigurationReport
 * and merges the reports of each furniture. It hands the list to ConfigurationReportWriter, and
 * failures go to ConfigurationReportErrorHandler. The same class serves the possibilities and
 * config choices reports, and useConfig tells them apart by reading the runner's script mode when
 * asked.
 */
package app.configuration.loader

import app.configuration.loader.ScriptRunner.ExecutionMode
import app.configuration.loader.ScriptRunner.ScriptScope
import app.dorraren.ConfiguratorController
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Builds the reports of the configurations of the scope, one a furniture merged from its
 * configurations', then writes them: by location and part for the possibilities report, by config
 * target and config choice for the config choices report.
 */
class ConfigurationLoader(val owner: ScriptRunner, val target: ConfiguratorController, val scope: ScriptScope) : () -> Disposable {
    /** The config choices report names config targets and choices instead of locations and parts. */
    val useConfig: Boolean
        get() = owner.script == ExecutionMode.REPORT_CONFIG_CHOICES

    /**
     * toList waits for the whole load, so nothing is written before the last configuration
     * arrives. groupBy keeps furnitures in first-seen order and never makes an empty group, so
     * reduce always has a report: for A and C of furniture 1 and B of furniture 2, the writer gets
     * [merge(A, C), B]. The returned Disposable is the subscription.
     */
    override fun invoke(): Disposable {
        // A report merges only the reports of its own furniture: the configurations of each
        // furniture make one report, and the reports are written one after the other.
        return owner.loadConfigurations(target, scope)
                .toList()
                .map { configurations ->
                    configurations.groupBy { it.furniture().id() }.values.map { sameFurniture ->
                        sameFurniture.map(ConfigurationReportFactory(this)::apply).reduce(ReportMerger::apply)
                    }
                }
                .subscribe(ConfigurationReportWriter(this), ConfigurationReportErrorHandler(this))
    }
}
