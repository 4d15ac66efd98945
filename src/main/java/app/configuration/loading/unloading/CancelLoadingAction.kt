/*
 * Cancels the loading of a set of parts by sending one CANCEL_LOADING part action per part to the
 * scene controller.
 */
package app.configuration.loading.unloading

import app.dorraren.ConfiguratorController
import app.configurator.SceneController
import app.project.edit.PartAddingData
import com.talrerel.osmose.core.model.objects.server.BasePart

class CancelLoadingAction(
    private val owner: ConfiguratorController,
    private val parts: Set<BasePart<*>>,
    private val request: PartAddingData
) : () -> Unit {
    override fun invoke() {
        // Each call carries the same original configuration and chooser item from the request, and
        // an empty set sends nothing.
        for (part in parts) {
            owner.sceneController.handlePartAction(
                SceneController.PartAction.CANCEL_LOADING,
                request.originalConfig,
                part,
                request.chooserItem
            )
        }
    }
}
