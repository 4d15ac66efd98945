/*
 * Applies a chooser item to the controller as the current accessory, but only when the item is a
 * part item whose part has the accessory model type; any other item is ignored.
 */
package app.dorraren

import com.talrerel.osmose.core.model.enums.enums_3d.ModelType
import com.talrerel.osmose.core.model.objects.runtime.DorraRenItem
import com.talrerel.osmose.core.model.objects.server.Accessory

class AccessoryPartSaver(private val item: DorraRenItem) : (ConfiguratorController) -> Unit {

    override fun invoke(manager: ConfiguratorController) {
        if (DorraRenItem.DorraRenItemType.PART_ITEM == item.type() &&
                ModelType.accessory == item.part()!!.partType()) {
            val accessory: Accessory = item.part() as Accessory
            manager.setAccessory(accessory, false, false)
        }
    }

}
