/*
 * Removes parts from the 3D scene for a selection: it finishes cache unloading for the selected
 * part, adds the parts to the shared pendingParts set and moves the model to LOADING_PART_DATA.
 * Each part of type ordinal 1 is then announced as WILL_REMOVE_FROM_3D, the AR controller is
 * reset, and a file load is requested with PartRemovedAction and LoadErrorHandler as its
 * callbacks.
 */
package app.configuration.loading.unloading

import com.talrerel.osmose.core.model.objects.server.BasePart
import app.configurator.SceneController
import app.crash.report.CrashReport
import app.command.ModelUtils
import app.dorraren.ConfiguratorController

class RemovePartsAction(
    val parent: RemovePartsLambda,
    private val parts: List<BasePart<*>>
) : ConfiguratorAction {
    override fun invoke(controller: ConfiguratorController) {
        // selection.part must be non-null here, or this line throws.
        controller.sceneController.handlePartAction(
            SceneController.PartAction.FINISH_CACHE_UNLOADING,
            parent.selection.originalConfig,
            parent.selection.part!!,
            parent.selection.chooserItem
        )

        parent.pendingParts.addAll(parts)

        parent.model.state = ConfiguratorModel.LoadingState.LOADING_PART_DATA

        for (b in parts) {
            var invalidRequest = true
            if (b.partType()?.ordinal == 1) {
                val instance = b.relationship().location()
                if (ModelUtils.hasInstance()) {
                    invalidRequest = false
                    controller.sceneController.handlePartAction(
                        SceneController.PartAction.WILL_REMOVE_FROM_3D,
                        parent.selection.originalConfig,
                        b,
                        parent.selection.chooserItem
                    )
                    val configurator = controller.arController
                    configurator.withController(ArConfiguratorController.ResetControllerAction)
                    ModelUtils.requestFileLoad(
                        instance.firstTargetAsAnchor().targetFor3D(),
                        parent.selection.originalConfig.instanceId(),
                        instance.parentId,
                        false,
                        PartRemovedAction(this,controller,b),
                        LoadErrorHandler(this,controller,b)
                    )
                }
            }

            // Parts that could not be requested, either another type or no ModelUtils instance,
            // are reported silently unless keepConfigurations is set.
            if (invalidRequest && !parent.selection.keepConfigurations) {
                CrashReport.silent(
                    IllegalArgumentException("ConfiguratorModel.removeParts() called with invalid part")
                ).logFurnitures(listOf(b)).sendOrPostponeIfNoNetwork()
            }
        }
    }
}
