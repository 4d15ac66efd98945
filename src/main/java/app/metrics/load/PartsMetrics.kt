/*
 * Times the parts database load. Only when both of its events are recorded does it add a heading
 * line and the elapsed milliseconds to a report.
 */
package app.metrics.load

import app.metrics.EventTimer
import app.metrics.MetricsResults
import app.metrics.parts.PartsLoadingEvent

object PartsMetrics: EventTimer<PartsLoadingEvent>() {

    fun addMetrics(metricsResults: MetricsResults) {
        if (hasRecordedAll(PartsLoadingEvent.values())) {
            val dbLoadMs = elapsed(PartsLoadingEvent.DB_LOAD_START, PartsLoadingEvent.DB_LOAD_END)
            metricsResults.apply {
                add("Parts loading times", null)
                add("From database :", "$dbLoadMs ms")
            }
        }
    }

}
