/*
 * Merges the second report into the first and returns the first, so the left-hand report is
 * changed in place.
 */
package app.configuration.loader

import com.talrerel.osmose.core.model.objects.runtime.ConfigurationReport
import io.reactivex.rxjava3.functions.BiFunction

/**
 * Joins reports into one.
 */
object ReportMerger : BiFunction<Any, Any, Any> {
    override fun apply(t: Any, u: Any): Any {
        val upstream = t as ConfigurationReport
        upstream.merge(u as ConfigurationReport)
        return upstream
    }

}
