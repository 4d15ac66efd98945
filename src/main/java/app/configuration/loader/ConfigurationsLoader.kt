/*
 * When invoked, loads configurations for the given context and scope and maps each one through
 * ConfigurationExporter. It then drops the elements, so only completion or an error reaches
 * ConfigurationSuccessConsumer or ScriptErrorConsumer.
 */
package app.configuration.loader

import app.dorraren.ConfiguratorController
import io.reactivex.rxjava3.disposables.Disposable

class ConfigurationsLoader(
    val service: ScriptRunner,
    val context: ConfiguratorController,
    val mode: ScriptRunner.ScriptScope,
) : () -> Disposable {
    override fun invoke(): Disposable = service
        .loadConfigurations(context, mode)
        .map(ConfigurationExporter<Any, Any>(this))
        .ignoreElements()
        .subscribe(
            ConfigurationSuccessConsumer(this),
            ScriptErrorConsumer(this),
        )
}
