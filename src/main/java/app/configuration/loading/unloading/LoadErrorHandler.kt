/*
 * Reports a failed part load of a RemovePartsAction through its parent's model, with the
 * selection's instance id, chooser item and keepConfigurations flag.
 */
package app.configuration.loading.unloading

import app.command.ModelUtils.ErrorCallback
import app.dorraren.ConfiguratorController
import com.talrerel.osmose.core.model.objects.server.BasePart

internal class LoadErrorHandler(
        private val parent: RemovePartsAction,
        private val model: ConfiguratorController,
        private val part: BasePart<*>
) : ErrorCallback {
    override fun onError(throwable: Exception) {
        parent.parent.run {
            val instanceId = selection.config.instanceId()
            val partId = selection.chooserItem

            // Inside run, model means the parent's model, so the controller field needs the class
            // label.
            this.model.reportPartError(this@LoadErrorHandler.model, throwable, instanceId, listOf(part), partId, true, true, selection.keepConfigurations)
        }
    }
}
