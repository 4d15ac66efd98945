/*
 * Attaches the owning ScriptRunner to whichever ConfiguratorController it is invoked with.
 */
package app.configuration.loader

import app.dorraren.ConfiguratorController

class ExportStarter(val owner: ScriptRunner) : (ConfiguratorController) -> Unit {
    override operator fun invoke(configuratorController: ConfiguratorController) {
        configuratorController.attachScriptRunner(owner)
    }
}
