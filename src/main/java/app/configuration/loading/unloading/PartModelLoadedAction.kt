/*
 * Handles the result of loading parts for a chooser selection: a Pair2 whose first value is the
 * part list and whose second is a PreloadSet. In model states with ordinal 5 or 6 it moves the
 * model to LOADING_PARTS_IN_3D, resets the AR controller and starts 3D model and parametric
 * commands, with ChooserSubmitAction run when they finish; any other state is reported as a part
 * error. Afterwards each of the parent's pendingParts gets FINISH_CACHE_LOADING and the set is
 * emptied.
 */
package app.configuration.loading.unloading

import unnamed.DorraRenErrorHandler
import com.talrerel.osmose.core.model.objects.server.BasePart
import app.common.Pair2
import app.command.CommandFactory
import app.command.ModelUtils
import app.configurator.SceneController
import app.dorraren.ConfiguratorController
import app.project.edit.PreloadSet
import java.io.FileNotFoundException

class PartModelLoadedAction(private val parent: ModelsConsumer<*>, private val partsAndModels: Pair2<Any, Any>) : ConfiguratorAction {
    override fun invoke(controller: ConfiguratorController) {
        val model = parent.model
        val instanceId = parent.selection.originalConfig.instanceId()
        // These casts rely on ModelsConsumer's contract; a second value that is not a PreloadSet
        // throws ClassCastException.
        val parts = partsAndModels.first as List<BasePart<*>>
        val dorraRenItem = parent.selection.chooserItem
        val s = partsAndModels.second as PreloadSet
        run loading@{
            // Only model state ordinals 5 and 6 accept a loaded result; any other state is
            // reported as an IllegalStateException naming the state.
            when (model.state.ordinal) {
                5, 6 -> {
                    model.state = ConfiguratorModel.LoadingState.LOADING_PARTS_IN_3D
                    val configurator = controller.arController
                    configurator.withController(ArConfiguratorController.ResetControllerAction)
                    // Without a ModelUtils instance the pending parts are finished and cleared
                    // here, and return leaves invoke itself, skipping the same loop at the end.
                    if (!ModelUtils.hasInstance()) {
                        for (part in parent.pendingParts) {
                            controller.sceneController.handlePartAction(
                                SceneController.PartAction.FINISH_CACHE_LOADING,
                                parent.selection.originalConfig,
                                part,
                                parent.selection.chooserItem
                            )
                        }
                        parent.pendingParts.clear()
                        return
                    }
                    // An empty PreloadSet has nothing to load, so the parts are reported as
                    // displayed right away.
                    if (s.isNotEmpty) {
                        for (part in parts) {
                            controller.sceneController.handlePartAction(
                                SceneController.PartAction.WILL_ADD_IN_3D,
                                controller.sceneController.currentState.project.getConfiguration(instanceId, true),
                                part,
                                dorraRenItem
                            )
                        }
                        // shadeFlow goes to exactly one command: the parametric one when the set
                        // has parametrics, else the model one; e.g. with both present, the model
                        // command gets null.
                        val shadeFlow = ChooserSubmitAction( model, controller, instanceId, parts, dorraRenItem)
                        if (s.hasModels()) {
                            try {
                                model.loadModels(controller, s.models)
                            } catch (e: Exception) {
                                model.reportPartError(controller, e, instanceId, parts, dorraRenItem, false, false, false)
                                return@loading
                            }
                            val modelsErrorHandler = DorraRenErrorHandler(0, instanceId, model, controller, parts, dorraRenItem)
                            try {
                                CommandFactory.instance.createModelCommand(
                                    s.models,
                                    false,
                                    if (!s.hasParametrics()) shadeFlow else null,
                                    modelsErrorHandler
                                )
                            } catch (e: FileNotFoundException) {
                                // A FileNotFoundException from creating the command is routed to
                                // the same handler used for the command's own errors.
                                modelsErrorHandler.onError(e)
                            }
                        }
                        if (s.hasParametrics()) {
                            val parametricsErrorHandler = DorraRenErrorHandler(1, instanceId, model, controller, parts, dorraRenItem)
                            try {
                                CommandFactory.instance.createModelParamCommand(
                                    s.parametrics,
                                    shadeFlow,
                                    parametricsErrorHandler
                                )
                            } catch (e: FileNotFoundException) {
                                parametricsErrorHandler.onError(e)
                            }
                        }
                    } else {
                        model.onPartDisplayed(controller, instanceId, parts, dorraRenItem)
                    }
                }
                else -> model.reportPartError(
                    controller, 
                    IllegalStateException("ConfiguratorModel.onPartModelLoaded() called when state = ${model.state}"),
                    instanceId, 
                    parts, 
                    dorraRenItem, 
                    false, 
                    false, 
                    false
                )
            }
        }

        // Runs after every path except the early return above, including after error reports.
        for (part in parent.pendingParts) {
            controller.sceneController.handlePartAction(
                SceneController.PartAction.FINISH_CACHE_LOADING,
                parent.selection.originalConfig,
                part,
                parent.selection.chooserItem
            )
        }
        parent.pendingParts.clear()
    }
}
