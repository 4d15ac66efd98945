/*
 * Starts the work of one scoped script mode by handing it to the runner's configurationLoader
 * under SCRIPT_KEY. id selects the mode, and an unknown id throws IllegalArgumentException. Mode 0
 * subscribes inline, copying each configuration's exported files and photos and writing its data
 * file; the other modes pass a task object built with the runner, controller and scope.
 */
package app.configuration.loader

import app.configuration.loader.ScriptRunner.ScriptScope
import app.dorraren.ConfiguratorController
import com.talrerel.osmose.core.model.objects.runtime.ConfigurationExport
import java.io.File

/**
 * The work that runScript starts for the script modes that run on a [scope] of products; [id]
 * picks the mode: 0 exports each configuration's models and photos to the downloads (its structure
 * as the empty model where the script asks for one, the photo of its first accessory for the
 * accessories), one folder a part as [ConfigurationExport] lays them out; 1 reports the config
 * choices, 2 the configuration ids, 3 the themes, 4 the possibilities, 5 queues the configurations to screenshot. Its subscription is kept by the runner's subscriptions.
 */
class ScopedScriptAction(
        val id: Int, val owner: ScriptRunner, val screen: ConfiguratorController, val scope: ScriptScope
) : () -> Unit {
    override fun invoke() {
        when (id) {
            0 -> owner.configurationLoader.replaceWith(ScriptRunner.SCRIPT_KEY) {
                // Errors go to reportError and completion to finishScript, so the script ends only
                // after the last configuration is exported.
                owner.loadConfigurations(screen, scope).subscribe({ configuration ->
                    val items = ConfigurationExport.exportDataFor(configuration, null, owner.emptyModelPath,
                            owner.script == ScriptRunner.ExecutionMode.EXPORT_ACCESSORIES)
                    for (item in items) {
                        // A path listed in both files and photos goes to folder, because files is
                        // checked first; copyTo overwrites existing targets and creates the
                        // target's parent folders.
                        for (path in item.files + item.photos) {
                            val file = File(path)
                            file.copyTo(File(if (path in item.files) item.folder else item.photosFolder, file.name), true)
                        }
                        // Makes sure the folder exists for the data file even when the item had no
                        // files to copy.
                        File(item.folder).mkdirs()
                        File(item.folder, item.fileName).writeText(item.fileContent())
                    }
                }, { e -> owner.reportError(screen, e) }, { owner.finishScript(screen) })
            }
            // Modes 1 and 4 share ConfigurationLoader, which tells the config choices report from
            // the possibilities report by the runner's script mode.
            1, 4 -> owner.configurationLoader.replaceWith(ScriptRunner.SCRIPT_KEY, ConfigurationLoader(owner, screen, scope))
            2 -> owner.configurationLoader.replaceWith(ScriptRunner.SCRIPT_KEY,
                    ThemedConfigurationsSupplier(owner, screen, scope, scope.forThemes))
            3 -> owner.configurationLoader.replaceWith(ScriptRunner.SCRIPT_KEY, ConfigurationsLoader(owner, screen, scope))
            5 -> owner.configurationLoader.replaceWith(ScriptRunner.SCRIPT_KEY, ConfigurationsTask(owner, screen, scope))
            else -> throw IllegalArgumentException("Unsupported script action $id")
        }
    }
}
