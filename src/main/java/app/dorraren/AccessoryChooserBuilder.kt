/*
 * Adds chooser items for the first accessory the scene controller can resolve from a chooser
 * configuration's entries, trying each entry's instances in order. A hit becomes a single item,
 * or, when a section is stored under the entry's id, that section's items filtered by the
 * accessory id; both go into the caller's list. Null is returned only when the configuration is
 * missing, and Unit otherwise, even if nothing resolved.
 */
package app.dorraren

import app.dorraren.DorraRen.Section
import app.dorraren.DorraRen.ChooserConfiguration
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType
import com.talrerel.osmose.core.model.objects.runtime.DorraRenItem
import com.talrerel.osmose.core.model.objects.server.BasePart

class AccessoryChooserBuilder(private val outer: DorraRenPresenter,
                              private val request: ChooserConfiguration,
                              private val groups: List<Section>,
                              private val items: MutableList<DorraRenItem>) : (ConfiguratorController) -> Unit? {
    override fun invoke(manager: ConfiguratorController): Unit? {
        val configuration = manager.sceneController.currentState.getConfiguration(request.loadingInfo.id) ?: return null
        val listGroup = DorraRenPresenter.mapSectionsByNumber(groups)
        // only the first accessory found is added
        var accessory: BasePart<*>? = null
        for (partInstance in request.entries) {
            for (part in partInstance.instances) {
                accessory = manager.sceneController.resolvePart(
                        configuration.instanceId(),
                        part, ModelType.accessory, true)
                if (accessory == null) {
                    continue
                }
                val group = listGroup[partInstance.id] as Section?
                if (group == null) {
                    items.add(DorraRenItem(partInstance.id,
                            accessory))
                } else {
                    items.addAll(DorraRenPresenter.filterItemsForPart(
                            group, accessory.id()))
                }
                break
            }
            // The variable is overwritten on each attempt, so it is non-null here only when the
            // inner loop broke on a resolved part.
            if (accessory != null) {
                break
            }
        }
        return Unit
    }
}
