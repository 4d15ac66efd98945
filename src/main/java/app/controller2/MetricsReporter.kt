/*
 * Forwards each MetricsResults to the current api client's selectionPresenter report.
 */
package app.controller2

import app.metrics.MetricsResults

object MetricsReporter : (MetricsResults) -> Unit {
    override fun invoke(measures: MetricsResults) = AppController.getApiClient().selectionPresenter.report(measures)
}
