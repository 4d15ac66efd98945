package app.android.platform

import analytics.furniture.AnalyticsSink

/**
 * Open so subclasses can override only the calls they need; every call is discarded.
 */
open class NoOpTracker : AnalyticsSink {

    override fun setProperty(name: String, value: String) = Unit

    override fun trackEvent(eventData: AnalyticsSink.EventData) = Unit

    override fun onUserIdChanged(userId: String?) = Unit
}
