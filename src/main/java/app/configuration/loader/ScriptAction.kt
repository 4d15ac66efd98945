package app.configuration.loader

import app.dorraren.ConfiguratorController

/**
 * The work that runScript starts for the script modes that do not depend on a scope of products;
 * [id] picks the mode: 1 reports the configuration problems of the whole catalogue, 2 saves the
 * current project to a file. Its subscription is kept by the runner's subscriptions.
 */
class ScriptAction(val id: Int, val owner: ScriptRunner, val screen: ConfiguratorController) : () -> Unit {
    override fun invoke() {
        when (id) {
            1 -> owner.configurationLoader.replaceWith(ScriptRunner.SCRIPT_KEY, ConfigurationReportTask(owner, screen))
            2 -> owner.configurationLoader.replaceWith(ScriptRunner.SCRIPT_KEY,
                    ProjectExportTask(owner, screen, screen.sceneController.currentState.project))
            else -> throw IllegalArgumentException("Unsupported script action $id")
        }
    }
}
