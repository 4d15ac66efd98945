package analytics.furniture

import com.talrerel.osmose.core.model.objects.server.Furniture

/**
 * Adds furniture analytics for parts.
 */
class PartAnalytics() {
    /**
     * Adds the fields relating to a part to an event.

     * @param event       Event to send fields for.
     * *
     * @param furniture   Furniture corresponding to the corresponding configuration.
     * *
     * @param id          ID of the part.
     * *
     * @param ref         Reference of the part.
     * *
     * @param name        Name of the part.
     * *
     * @param family      Family of the part.
     */
    fun addPartFields(
        event: AnalyticsSink.EventData,
        furniture: Furniture,
        id: Long, ref: String, name: String, family: String?
    ) {
        // Furniture
        Analytics.factory.putProductProperties(event, furniture)
        // Part ID
        event.attributes.apply {
            // Product properties are put first, so a part key with the same name as a product key
            // would overwrite it.
            put(AnalyticsSink.EventParameter.PART_ID.actionTextId, id.toString())
            put(AnalyticsSink.EventParameter.PART_REF.actionTextId, ref)
            put(AnalyticsSink.EventParameter.PART_NAME.actionTextId, name)
            // A null family leaves any existing part_family value in place rather than clearing
            // it.
            if (family != null) {
                put(AnalyticsSink.EventParameter.PART_FAMILY.actionTextId, family)
            }
        }
    }
}
