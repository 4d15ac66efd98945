/*
 * An ordered list of label/value lines; add replaces a missing label or value with an empty one.
 */
package app.metrics

class MetricsResults() {

    data class MetricLine(val label: String, val value: String)

    val lines = mutableListOf<MetricLine>()

    fun add(label: String?, value: String?) {
        lines.add(MetricLine(label ?: "", value ?: ""))
    }

}
