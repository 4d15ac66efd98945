/*
 * Handles completion of a part removal started by a RemovePartsAction. While the owning model is
 * loading part data or loading parts in 3D, it reports the removal to the scene controller, caches
 * the configuration, refreshes it in the scene and refreshes the model state. In any other state
 * it instead shows a silent IllegalStateException report, with the part logged as a furniture
 * list.
 */
package app.configuration.loading.unloading

import app.command.ModelUtils.Callback
import app.configurator.SceneController
import app.controller2.AppController
import app.crash.report.CrashReport
import app.crash.report.ExtraHeaderLog
import app.dorraren.ConfiguratorController
import com.talrerel.osmose.core.model.objects.server.BasePart

internal class PartRemovedAction(
        private val parent: RemovePartsAction,
        private val model: ConfiguratorController,
        private val part: BasePart<*>
) : Callback {

    override fun onComplete() {
        parent.parent.let { madeParent ->

            val instanceId = madeParent.selection.config.instanceId()
            val chooserItem = madeParent.selection.chooserItem
            val state = madeParent.model.state

            // Only these two loading states accept the removal; every other state goes to the
            // error branch.
            if (state == ConfiguratorModel.LoadingState.LOADING_PART_DATA || state == ConfiguratorModel.LoadingState.LOADING_PARTS_IN_3D) {
                val project = model.sceneController.currentState.project
                // The configuration may be null; the removal is still reported and the
                // configuration cached, but the scene refresh is skipped.
                val configuration = project.getConfiguration(instanceId, true)
                model.sceneController.handlePartAction(
                        SceneController.PartAction.REMOVED,
                        configuration,
                        part,
                        chooserItem
                )
                madeParent.model.cacheConfiguration(model, instanceId)
                configuration?.let {
                    model.sceneController.refreshConfiguration(it)
                }
                madeParent.model.refreshState(model)
            } else {
                val errorHandler = AppController.NULL_INSTANCE.appImplementation
                val report = CrashReport.ErrorReport(
                        CrashReport.ReportType.SILENT,
                        IllegalStateException("ConfiguratorModel.onPartRemoved() called when state = ${madeParent.model.state}")
                )
                ExtraHeaderLog(CrashReport.FurnitureListLog(listOf(part))).tryLog()
                errorHandler.showError(report)
            }
        }
    }
}
