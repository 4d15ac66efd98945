/*
 * Receives the preload set built by ConfigurationsSingle and records the end of 3D preparation
 * when metrics are on. In the accepted loading state it loads the preloads into the scene's part
 * search, and what happens next depends on whether the 3D mode is loaded.
 */
package app.configuration.loading.unloading

import app.configurator.ConfigurationSession
import app.project.edit.PreloadSet
import com.talrerel.osmose.core.model.enums.application.Strings
import io.reactivex.rxjava3.functions.Consumer
import app.metrics.MetricsConfig
import app.metrics.load.ConfigurationMetrics
import app.metrics.load.LoadingEvent

/**
 * Hands the prepared 3D data to the scene. If the model is not in the expected state, reports an
 * error instead.
 */
class On3dDataLoadedConsumer(private val owner: DownloadModelAction) : Consumer<PreloadSet> {
    override fun accept(preloads: PreloadSet) {
        val model = owner.owner.owner
        val controller = owner.presenter
        val tracer = ConfigurationMetrics
        if (MetricsConfig.enabled) {
            tracer.record(LoadingEvent.MODEL3D_PREPARATION_END)
        }
        // Ordinal 1 of ConfiguratorModel.LoadingState is the only accepted state
        if (model.state.ordinal != 1) {
            // A wrong state is reported as ERROR_ON_MODEL, and the preloads are dropped.
            model.reportError(
                controller,
                IllegalStateException("ConfiguratorModel.on3dDataLoaded() called when state = ${model.state}"),
                Strings.ERROR_ON_MODEL
            )
        } else {
            // NOT_LOADED only loads the data and marks WAITING_FOR_3D, without updating the scene.
            // LOADED loads the data and updates the scene at once, and any other load state does
            // nothing.
            when (model.loadState) {
                ConfiguratorModel.ModelLoadState.NOT_LOADED -> {
                    model.state = ConfiguratorModel.LoadingState.WAITING_FOR_3D
                    controller.sceneController.partSearch.load(
                        preloads.modelPreloads,
                        preloads.parametricPreloads,
                        preloads.documents
                    )
                }
                ConfiguratorModel.ModelLoadState.LOADED -> {
                    model.state = ConfiguratorModel.LoadingState.LOADING_IN_3D
                    controller.sceneController.partSearch.load(
                        preloads.modelPreloads,
                        preloads.parametricPreloads,
                        preloads.documents
                    )
                    // The pending session is duplicated before resetDraft runs, so updateScene
                    // gets it as it was before the reset.
                    val project: ConfigurationSession = controller.sceneController.pending.duplicate()
                    controller.sceneController.resetDraft()
                    model.updateScene(controller, project)
                }
                else -> Unit
            }
        }
    }
}
