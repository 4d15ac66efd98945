package app.dorraren

import app.dorraren.DorraRen.DorraRenGroup
import app.dorraren.DorraRen.ShadeSearchRequest
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType
import com.talrerel.osmose.core.model.objects.runtime.DorraRenItem
import com.talrerel.osmose.core.model.objects.server.BasePart

class AccessoryChooserBuilder(private val outer: AttributeFactories,
                              private val request: ShadeSearchRequest,
                              private val groups: List<DorraRenGroup>,
                              private val items: MutableList<DorraRenItem>) : (StorageManager) -> Unit? {
    /**
     * Returns null when the configuration is missing, Unit otherwise, even when no accessory was
     * found.
     */
    override fun invoke(manager: StorageManager): Unit? {
        val configuration = manager.projectProvider
                .configurations
                .get(request.targetInfo.instanceId) ?: return null
        val listGroup = outer.groupsById(groups)
        // only the first accessory found is added
        var accessory: BasePart<*>? = null
        // Scans groups in order and stops at the first part resolving to an accessory, so at most
        // one accessory is added.
        for (partInstance in request.partGroups) {
            for (part in partInstance.instances) {
                accessory = manager.projectProvider.findPart(
                        configuration.instanceId(),
                        part, ModelType.accessory, true)
                if (accessory == null) {
                    continue
                }
                val group = listGroup[partInstance.groupId] as DorraRenGroup?
                if (group == null) {
                    items.add(DorraRenItem(partInstance.groupId,
                            accessory))
                } else {
                    items.addAll(outer.chooserItemsOf(
                            group, accessory.id()))
                }
                break
            }
            // Leaves the outer loop only once an accessory was found in this group.
            if (accessory != null) {
                break
            }
        }
        return Unit
    }
}
