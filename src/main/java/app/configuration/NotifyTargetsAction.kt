/*
 * Passes the metrics event it was built with to every view's showRecap when run against a
 * controller.
 */
package app.configuration

import app.metrics.MetricsResults
import app.dorraren.ConfiguratorController

class NotifyTargetsAction(
    private val event: MetricsResults
) : (ConfiguratorController) -> Unit {

    override fun invoke(model: ConfiguratorController) {
        model.viewHolder.views.forEach { view ->
            view.showRecap(event)
        }
    }
}
