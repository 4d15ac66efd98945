/*
 * Turns an item applied in the part chooser into one configurator analytics event. Theme items
 * take precedence, so an item with both a theme and a part sends only the theme's event. Both
 * kinds of event are built with the shared PartAnalytics.
 */
package analytics.furniture

import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart
import com.talrerel.osmose.core.model.objects.runtime.DorraRenItem
import com.talrerel.osmose.core.model.objects.server.Furniture

/**
 * Analytics of the part choosers.
 */
class AnalyticsDorraRen(private val parts: PartAnalytics) {
    /**
     * Sends the configurator event of an item applied on [furniture]: a theme's event
     * ([ThemeEventInit]) for a theme item, a part's event for a part item (accessory or shade);
     * other items send nothing.
     */
    fun itemApplied(item: DorraRenItem, furniture: Furniture) {
        val theme = item.theme()
        if (theme != null) {
            Analytics.sendEvent(AnalyticsSink.EventType.TALREREL_ACTION, ThemeEventInit(parts, theme, furniture))
            return
        }
        // Items with neither a theme nor a part return here without sending anything.
        val part: FurniturePart = item.part() ?: return
        Analytics.sendEvent(AnalyticsSink.EventType.TALREREL_ACTION, PartEventInit(parts, part, furniture))
    }
}
