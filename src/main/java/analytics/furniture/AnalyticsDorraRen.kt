package analytics.furniture

import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart
import com.talrerel.osmose.core.model.objects.runtime.DorraRenItem
import com.talrerel.osmose.core.model.objects.server.Furniture

/**
 * Analytics of the part choosers.
 */
class AnalyticsDorraRen(private val parts: PartAnalytics) {
    /**
     * Sends the configurator event of a part item (accessory or shade) applied on [furniture];
     * items without a part send nothing.
     */
    fun itemApplied(item: DorraRenItem, furniture: Furniture) {
        val part: FurniturePart = item.part() ?: return
        Analytics.sendEvent(AnalyticsSink.EventType.TALREREL_ACTION, PartEventInit(parts, part, furniture))
    }
}
