/*
 * Global switch and optional receiver for reports built by EventTimer.report().
 */
package app.metrics

object MetricsConfig {
    
    var enabled = false
    
    var listener: ((MetricsResults) -> Unit)? = null
}
