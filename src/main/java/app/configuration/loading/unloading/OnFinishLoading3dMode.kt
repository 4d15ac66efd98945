/*
 * Runs when a 3D mode finishes loading: it marks the mode LOADED when a scene instance exists,
 * then uses the loading state to decide whether loading is complete, updating the scene in one of
 * those states. LoadModeAction queues it after setting NOT_LOADED, so any other load state is
 * reported silently.
 */
package app.configuration.loading.unloading

import app.command.ModelUtils
import app.dorraren.ConfiguratorController
import app.configurator.ConfigurationSession
import app.crash.report.CrashReport.ErrorReport
import app.crash.report.CrashReport.ReportType

class OnFinishLoading3dMode(
    private val owner: ConfiguratorModel
) : (ConfiguratorController) -> Unit {
    override fun invoke(controller: ConfiguratorController) {
        when (owner.loadState) {
            // Only while its scene is there: a scene closed before this ran took the mode with it (Assets.dispose).
            ConfiguratorModel.ModelLoadState.NOT_LOADED -> if (ModelUtils.hasInstance()) owner.loadState = ConfiguratorModel.ModelLoadState.LOADED
            else -> {
                val error = IllegalStateException(
                    "ConfiguratorModel.onFinishLoading3DMode() called when 3D state = ${owner.loadState}"
                )
                ErrorReport(
                    ReportType.SILENT,
                    error
                ).report()
            }
        }
        // Branches follow the ordinals of ConfiguratorModel.LoadingState
        val finished = when (owner.state.ordinal) {
            0 -> true
            1 -> false
            2 -> {
                owner.state = ConfiguratorModel.LoadingState.LOADING_IN_3D
                val project: ConfigurationSession = controller.sceneController.pending.duplicate()
                controller.sceneController.resetDraft()
                owner.updateScene(controller, project)
                false
            }
            4 -> true
            else -> {
                ErrorReport(
                    ReportType.SILENT,
                    IllegalStateException(
                        "ConfiguratorModel.onFinishLoading3DMode() called when model state = ${owner.state}"
                    )
                ).report()
                true
            }
        }
        // A finished load queues LoadingCompleteAction rather than running it here.
        if (finished) {
            owner.enqueueOperation(LoadingCompleteAction(owner))
        }
        // The config point is refreshed on every call, finished or not.
        controller.refreshConfigPoint(controller)
    }
}
