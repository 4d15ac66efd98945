/*
 * A singleton entry point to the analytics Tracker. The Tracker checks whether the sink has a
 * delegate, and it sends a filterReset action event in the APPLICATION category.
 */
package com.app.osmose.core.logic.services

import analytics.furniture.Analytics
import analytics.furniture.AnalyticsSink

/**
 * The app-wide services that screens report to.
 */
object Managers {

    /** The analytics tracker. */
    fun tracker(): Tracker = Tracker

    /**
     * An object, so tracker() always returns the same instance.
     */
    object Tracker {
        /**
         * Tracking is on once the analytics sink has a delegate to send to.
         */
        fun isEnabled(): Boolean = Analytics.sink.delegate != null

        /**
         * The motion filter settings were reset to their defaults.
         */
        fun trackFilterReset() {
            Analytics.sendEvent(AnalyticsSink.EventType.TALREREL_ACTION) {
                setCategory(AnalyticsSink.EventCategory.APPLICATION.analyticsKey)
                setAction("filterReset")
            }
        }
    }
}
