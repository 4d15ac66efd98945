package app.configuration.loading.unloading

import app.dorraren.ConfiguratorController
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d

class LoadModeAction(
    private val owner: ConfiguratorModel,
    private val mode: Mode3d
) : (ConfiguratorController) -> Unit {
    /**
     * Marks the model as not loaded, loads the new mode, then queues the finish handler: the scene takes the mode
     * at once (setMode3d), a loaded one too, so a load waiting for the mode goes on once it is set. The scene's
     * switch is queued (or posted to the UI thread, from a load on another thread) before the finish handler,
     * whose turn comes on the main thread, so the commands that the load then queues (a capture's photo and
     * mask) run in the new mode.
     */
    override fun invoke(controller: ConfiguratorController): Unit = with(controller) {
        // Setting NOT_LOADED before queuing lets the queued finish handler see NOT_LOADED and
        // switch it to LOADED.
        owner.loadState = ConfiguratorModel.ModelLoadState.NOT_LOADED
        setMode3d(mode)
        owner.enqueueOperation(OnFinishLoading3dMode(owner))
    }
}
