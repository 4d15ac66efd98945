/*
 * Called with a parts list, it schedules a RemovePartsAction for those parts on the model's
 * controller through withController.
 */
package app.configuration.loading.unloading

import com.talrerel.osmose.core.model.objects.server.BasePart
import app.project.edit.PartRemovingData

class RemovePartsLambda(val model: ConfiguratorModel, val selection: PartRemovingData, val pendingParts: MutableSet<BasePart<*>>) : (List<BasePart<*>>) -> Unit {
    override fun invoke(parts: List<BasePart<*>>) {
        model.withController(RemovePartsAction(this, parts))
    }
}
