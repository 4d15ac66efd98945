/*
 * When run, closes the dialog of its stored type through the controller's dialog manager.
 */
package app.configuration

import app.configuration.loading.unloading.DialogManager.DialogType
import app.dorraren.ConfiguratorController

class SetViewItemAction(
    val type: DialogType
) : (ConfiguratorController) -> Unit {

    override fun invoke(model: ConfiguratorController) {
        model.dialogManager.closeDialog(type)
    }
}
