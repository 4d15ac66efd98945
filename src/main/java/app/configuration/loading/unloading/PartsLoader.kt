package app.configuration.loading.unloading

import com.talrerel.osmose.core.model.objects.server.BasePart
import app.configurator.SceneController
import app.common.Pair2
import app.configurator2.DownloadPreparedMapper
import app.configurator2.Downloader
import app.project.edit.PreloadSet
import app.crash.report.PartsLog
import app.dorraren.ConfiguratorController
import app.project.edit.PartAddingData
import io.reactivex.rxjava3.functions.Function

/**
 * Custom [Function] loading each part of the request in the current model.
 *
 */
internal class PartsLoader<T, R>(
        val host: ConfiguratorModel,
        val context: ConfiguratorController,
        val addedParts: MutableSet<BasePart<*>>,
        val request: PartAddingData,
        val rootPart: BasePart<*>?
) : Function<T, R> {

    /**
     * Assumes the input is a list of parts; any other type fails the cast.
     */
    override fun apply(parts: T): R {
        val allParts = parts as List<BasePart<*>>
        PartsLog(allParts, context.sceneController.currentState).tryLog()

        // Each part announces WILL_LOAD_FROM_CACHE only once across calls sharing addedParts, but
        // every part is stored as displayed.
        allParts.forEach { part ->
            if (!addedParts.contains(part)) {

                context.sceneController.handlePartAction(
                        SceneController.PartAction.WILL_LOAD_FROM_CACHE,
                        request.originalConfig,
                        part,
                        request.chooserItem
                )

                addedParts.add(part)
            }
            request.config.storeDisplayedPart(part)
        }

        // With no root part, the whole element is reported as added to the scene.
        if (rootPart == null) {

            context.sceneController.handleElementAction(SceneController.PartAction.ADDED, request.originalConfig, request.chooserItem)
        }
        host.state = ConfiguratorModel.LoadingState.LOADING_PART_DATA

        // Progress of the model downloads is reported to the matching scene step
        val downloadCallback = Downloader.ProgressTracker(ConfigurationChangeListener(this))
        // Returns the download of the parts and their models, cast to R; the caller must expect that type.
        return host.prepareModelData(request.config, allParts)
                .map { Pair2<Any?, PreloadSet>(allParts, it) }
                .flatMap(DownloadPreparedMapper(downloadCallback)) as R
    }
}
