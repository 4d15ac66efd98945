/*
 * Keeps wall-clock timestamps per enum event, which subclasses turn into durations; report()
 * collects the lines of ConfigurationMetrics and PartsMetrics into one MetricsResults and passes
 * it to MetricsConfig.listener, if one is set.
 */
package app.metrics

import app.metrics.load.ConfigurationMetrics
import app.metrics.load.PartsMetrics

abstract class EventTimer<ENUM : Enum<*>> {

    val timestamps = mutableMapOf<ENUM, Long>()

    fun hasRecordedAll(allValues: Array<ENUM>): Boolean {
        for (value in allValues) {
            if (!timestamps.containsKey(value)) return false
        }
        return true
    }

    fun record(event: ENUM) {
        timestamps[event] = System.currentTimeMillis()
    }

    fun elapsed(start: ENUM, end: ENUM): Long {
        val startTime = timeOf(start)
        return timeOf(end) - startTime
    }

    /**
     * An event that was never recorded reads as 0, and 0 is stored for it from then on.
     */
    fun timeOf(metricTime: ENUM): Long = timestamps.getOrPut(metricTime) { 0 }

    fun report() {
        val results = MetricsResults().apply {
            ConfigurationMetrics.addMetrics(this)
            PartsMetrics.addMetrics(this)
        }
        MetricsConfig.listener?.invoke(results)
    }

}
