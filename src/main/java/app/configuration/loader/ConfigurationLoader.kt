package app.configuration.loader

import app.configuration.loader.ScriptRunner.ExecutionMode
import app.configuration.loader.ScriptRunner.ScriptScope
import app.dorraren.ConfiguratorController
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Builds the report of the configurations of the scope, one report merged from each
 * configuration's, then writes it: by location and part for the possibilities report, by config
 * target and config choice for the config choices report.
 */
class ConfigurationLoader(val owner: ScriptRunner, val target: ConfiguratorController, val scope: ScriptScope) : () -> Disposable {
    /** The config choices report names config targets and choices instead of locations and parts. */
    val useConfig: Boolean
        get() = owner.script == ExecutionMode.REPORT_CONFIG_CHOICES

    override fun invoke(): Disposable {
        return owner.loadConfigurations(target, scope)
                .map(ConfigurationReportFactory(this))
                .reduce(ReportMerger)
                .subscribe(ConfigurationReportWriter(this), ConfigurationReportErrorHandler(this), ConfigurationReportWriter(this))
    }
}
