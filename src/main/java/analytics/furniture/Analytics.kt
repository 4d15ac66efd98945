/*
 * Holds the analytics helpers as lazily built singletons and routes every event through one shared
 * sink. Events from sendEvent go to sink, a TruncatingDispatcher that forwards to whatever
 * delegate is set. While delegate is null, events, fields and user id changes are silently
 * dropped.
 */
package analytics.furniture

/**
 * Singleton holding everything analytics-related.
 */
object Analytics {
    // Lazily-initialized members
    val general: AnalyticsGeneral by lazy {
        AnalyticsGeneral()
    }
    val factory: FurnitureEventTracker by lazy {
        FurnitureEventTracker()
    }
    val categories: AnalyticsCategories by lazy {
        AnalyticsCategories()
    }
    private val parts: PartAnalytics by lazy {
        PartAnalytics()
    }
    val dorraRen: AnalyticsDorraRen by lazy {
        AnalyticsDorraRen(parts)
    }

    val idCache = HashMap<Any, Long>()

    //
    // Filtering event sink
    //

    // Event sink
    val sink = TruncatingDispatcher()

    class TruncatingDispatcher : AnalyticsSink {
        var delegate: AnalyticsSink? = null
        override fun putField(name: String, value: String) {
            delegate?.putField(name, value)
        }
        // Each attribute value is cut to its first 100 characters before forwarding, so a
        // 150-character name keeps only 100. The attributes map is replaced on the caller's
        // EventData itself.
        override fun send(eventData: AnalyticsSink.EventData) {
            delegate?.let { sink ->
                // Truncate attributes
                eventData.attributes = eventData.attributes
                    .mapValues { (_, value) ->
                        value.take(100)
                    }.toMutableMap()
                // Send update
                sink.send(eventData)
            }
        }
        override fun onUserIdChanged(userId: String?) {
            delegate?.onUserIdChanged(userId)
        }
    }

    /**
     * Sends the given event data.
     */
    fun sendEvent(eventData: AnalyticsSink.EventData) {
        sink.send(eventData)
    }

    /** Sends an event of [type], filled in by [fill]. */
    fun sendEvent(type: AnalyticsSink.EventType, fill: AnalyticsSink.EventData.() -> Unit) {
        // EventData's constructor adds the user id attribute before fill runs, so fill can
        // overwrite it.
        sendEvent(AnalyticsSink.EventData(type).apply(fill))
    }
}
