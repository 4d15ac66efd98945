package app.configuration.loading.unloading

import app.configurator.SceneController
import app.dorraren.ConfiguratorController
import app.project.edit.PartRemovingData
import com.talrerel.osmose.core.model.objects.server.BasePart

/**
 * Error trigger reporting an unload (from data cache) failure for each of the given parts.
 *
 * @param owner [ConfiguratorController] of the current model.
 * @param parts set of unloaded part, used in error report.
 * @param request data [PartRemovingData] used for calling [SceneController.handlePartAction].
 */
class UnloadErrorReporter(
        private val owner: ConfiguratorController,
        private val parts: Set<BasePart<*>>,
        private val request: PartRemovingData
) : () -> Unit {
    /**
     * Reports one cache-unload error per part, all against the same configuration and chooser
     * item; an empty set reports nothing.
     */
    override fun invoke() =
        parts.forEach {
            owner.sceneController.handlePartAction(
                SceneController.PartAction.UNLOADING_FROM_CACHE_ERROR,
                request.config,
                it,
                request.chooserItem
            )
        }
}
