/*
 * Times configuration loading in three stages: database, 3D preparation and 3D load. Once every
 * LoadingEvent has a timestamp, it adds a heading and four durations to a report.
 */
package app.metrics.load

import app.metrics.EventTimer
import app.metrics.MetricsResults

object ConfigurationMetrics: EventTimer<LoadingEvent>() {

    fun addMetrics(metricsResults: MetricsResults) {
        if (hasRecordedAll(LoadingEvent.values())) {
            // The full time runs from the first database event to the last 3D event; for example,
            // a start at 1000 and an end at 4500 give 3500 ms.
            val fullLoadMs = elapsed(LoadingEvent.DB_LOAD_START, LoadingEvent.MODEL3D_LOAD_END)
            val dbLoadMs = elapsed(LoadingEvent.DB_LOAD_START, LoadingEvent.DB_LOAD_END)
            val modelsPreparationMs = elapsed(LoadingEvent.MODEL3D_PREPARATION_START, LoadingEvent.MODEL3D_PREPARATION_END)
            val models3dLoadMs = elapsed(LoadingEvent.MODEL3D_LOAD_START, LoadingEvent.MODEL3D_LOAD_END)
            metricsResults.apply {
                add("Configuration loading times", null)
                add("From database :", "$dbLoadMs ms")
                add("Prepared for 3D :", "$modelsPreparationMs ms")
                add("Loaded in 3D :", "$models3dLoadMs ms")
                add("Fully loaded :", "$fullLoadMs ms")
            }
        }
    }

}
