package app.configuration.loader

import app.configuration.loader.ScriptRunner.ScriptScope
import app.dorraren.ConfiguratorController

/**
 * The work that runScript starts for the script modes that run on a [scope] of products; [id]
 * picks the mode: 1 reports the config choices, 2 the configuration ids, 3 the themes, 4 the
 * possibilities, 5 queues the configurations to screenshot. Its subscription is kept by the runner's subscriptions.
 */
class ScopedScriptAction(
        val id: Int, val owner: ScriptRunner, val screen: ConfiguratorController, val scope: ScriptScope
) : () -> Unit {
    override fun invoke() {
        when (id) {
            1, 4 -> owner.configurationLoader.replaceWith(ScriptRunner.SCRIPT_KEY, ConfigurationLoader(owner, screen, scope))
            2 -> owner.configurationLoader.replaceWith(ScriptRunner.SCRIPT_KEY,
                    ThemedConfigurationsSupplier(owner, screen, scope, scope.forThemes))
            3 -> owner.configurationLoader.replaceWith(ScriptRunner.SCRIPT_KEY, ConfigurationsLoader(owner, screen, scope))
            5 -> owner.configurationLoader.replaceWith(ScriptRunner.SCRIPT_KEY, ConfigurationsTask(owner, screen, scope))
            else -> throw IllegalArgumentException("Unsupported script action $id")
        }
    }
}
