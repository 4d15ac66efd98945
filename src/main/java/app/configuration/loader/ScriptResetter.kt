/*
 * Sets the runner's script to null for the controller, then detaches the runner from that
 * controller.
 */
package app.configuration.loader

import app.dorraren.ConfiguratorController

class ScriptResetter(val owner: ScriptRunner) : (ConfiguratorController) -> Unit {
    override operator fun invoke(configuratorController: ConfiguratorController) {
        owner.setScript(configuratorController, null)
        configuratorController.detachScriptRunner(owner)
    }
}
