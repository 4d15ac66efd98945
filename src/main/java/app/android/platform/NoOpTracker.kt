/*
 * Implements AnalyticsSink with every method doing nothing, so fields, events and user-id changes
 * are all discarded.
 */
package app.android.platform

import analytics.furniture.AnalyticsSink

open class NoOpTracker : AnalyticsSink {

    override fun putField(name: String, value: String) = Unit

    override fun send(eventData: AnalyticsSink.EventData) = Unit

    override fun onUserIdChanged(userId: String?) = Unit
}
