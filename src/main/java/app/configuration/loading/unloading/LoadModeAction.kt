package app.configuration.loading.unloading

import app.dorraren.ConfiguratorController
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d

class LoadModeAction(
    private val owner: ConfiguratorModel,
    private val mode: Mode3d
) : (ConfiguratorController) -> Unit {
    /**
     * Queues the finish handler, then marks the model as not loaded before loading the new mode: the scene takes
     * the mode at once (setMode3d), a loaded one too, so a load waiting for the mode goes on once it is set.
     */
    override fun invoke(controller: ConfiguratorController): Unit = with(controller) {
        owner.enqueueOperation(OnFinishLoading3dMode(owner))
        // Setting NOT_LOADED after queuing lets the queued finish handler see NOT_LOADED and
        // switch it to LOADED.
        owner.loadState = ConfiguratorModel.ModelLoadState.NOT_LOADED
        setMode3d(mode)
    }
}
