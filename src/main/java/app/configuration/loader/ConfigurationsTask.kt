/*
 * Subscribes to the runner's configuration stream for the target and scope: items are collected,
 * errors reported, and on completion the runner processes the next configuration.
 */
package app.configuration.loader

import app.configuration.loader.ScriptRunner.ScriptScope
import app.dorraren.ConfiguratorController
import io.reactivex.rxjava3.disposables.Disposable

class ConfigurationsTask(val owner: ScriptRunner, val target: ConfiguratorController, val scope: ScriptScope) : () -> Disposable {
    override fun invoke(): Disposable {
        return owner.loadConfigurations(target, scope, true).subscribe(ConfigurationCollector(this), ConfigurationsErrorHandler(this), NextItemAction(this))
    }
}
