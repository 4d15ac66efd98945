/*
 * Holds its controller rather than taking it as an argument; each run shows the summary in every
 * view.
 */
package app.configuration

import app.dorraren.ConfiguratorController

class RefreshTargetsAction(
    private val model: ConfiguratorController
) : () -> Unit {

    override fun invoke() {
        model.viewHolder.views.forEach { view ->
            view.showSummary()
        }
    }
}
