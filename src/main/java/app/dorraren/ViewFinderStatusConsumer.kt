/*
 * Casts each status to Short, which throws for any other type, and hands it to owner.arController
 * as a SetModeAction run through its withController.
 */
package app.dorraren

import app.configuration.loading.unloading.SetModeAction
import io.reactivex.rxjava3.functions.Consumer

class ViewFinderStatusConsumer(private val owner: ConfiguratorController) : Consumer<Any> {
    override fun accept(status: Any) {
        status as Short
        val viewFinder = owner.arController
        viewFinder.withController(
            SetModeAction(
                viewFinder,
                status,
                false
            )
        )
    }
}
