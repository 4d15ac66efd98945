/*
 * Fills an event for a configurator action on a part. It sets the CONFIGURATOR category, then a
 * SHADE or ACCESSORY action chosen by part type. It then adds the furniture and part fields
 * through PartAnalytics.
 */
package analytics.furniture

import com.talrerel.osmose.core.model.enums.enums_3d.ModelType
import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart
import com.talrerel.osmose.core.model.objects.server.Furniture

/**
 * Event attribute initializer for accessories/shades.
 *
 * @param part       Part to send analytics for.
 * *
 * @param furniture  Furniture of the parent configuration.
 */
class PartEventInit (
    private val analytics: PartAnalytics,
    private val part: FurniturePart,
    private val furniture: Furniture
): (AnalyticsSink.EventData) -> Unit {

    override fun invoke(event: AnalyticsSink.EventData) {
        event.setCategory(AnalyticsSink.EventCategory.CONFIGURATOR.analyticsKey)
        // Action
        val action = when (part.partType()) {
            // Any other part type throws IllegalArgumentException after the category has already
            // been set, leaving the event partly filled.
            ModelType.shade -> AnalyticsSink.ActionDetail.SHADE
            ModelType.accessory -> AnalyticsSink.ActionDetail.ACCESSORY
            else -> throw IllegalArgumentException("Unsupported type ${part.partType()}")
        }
        event.setAction(action.analyticsKey)
        // Part
        analytics.addPartFields(event, furniture, part.id(), part.reference(), part.name(), part.family())
    }
}
