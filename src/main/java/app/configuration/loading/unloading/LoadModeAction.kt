package app.configuration.loading.unloading

import app.dorraren.ConfiguratorController
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d

class LoadModeAction(
    private val owner: ConfiguratorModel,
    private val mode: Mode3d
) : (ConfiguratorController) -> Unit {
    /**
     * Queues the finish handler only when the model is not already loaded, then marks it as not
     * loaded before loading the new mode.
     */
    override fun invoke(controller: ConfiguratorController): Unit = with(controller) {
        if (owner.loadState != ConfiguratorModel.ModelLoadState.LOADED) {
            owner.enqueueOperation(OnFinishLoading3dMode(owner))
        }
        // Setting NOT_LOADED after the check lets the queued finish handler see NOT_LOADED and
        // switch it to LOADED.
        owner.loadState = ConfiguratorModel.ModelLoadState.NOT_LOADED
        setMode3d(mode)
    }
}
