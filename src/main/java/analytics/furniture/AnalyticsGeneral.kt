package analytics.furniture

/**
 * Sends general actions
 */
class AnalyticsGeneral (
){
    /**
     * Sends an action event, with an optional label.
     */
    fun send(eventAction: AnalyticsSink.EventAction, label: String? = null) {
        // Event
        val event = AnalyticsSink.EventData(AnalyticsSink.EventType.TALREREL_ACTION).apply {
            setCategory(AnalyticsSink.EventCategory.APPLICATION.analyticsKey)
            setAction(eventAction.analyticsKey)
            // Null and empty labels both leave the label attribute unset.
            if(label?.isNotEmpty() == true) {
                attributes["label"] = label
            }
        }
        // Send
        Analytics.sendEvent(event)
    }

    /**
     * Sets the markerless compatibility field to the given support level.
     */
    fun sendSupport(support: AnalyticsSink.SupportLevel) {
        // Sets a sink-wide field rather than sending an event; it is lost if the sink has no
        // delegate yet.
        Analytics.sink.putField(
            AnalyticsSink.FeatureKey.MARKERLESS_COMPATIBILITY.analyticsKey,
            support.analyticsKey
            )
    }
}
