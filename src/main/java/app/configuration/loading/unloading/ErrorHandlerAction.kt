/*
 * Reports a part loading error for the owner's request, then empties the owner's parts and runs
 * the request's callbacks, if there are any.
 */
package app.configuration.loading.unloading

import app.dorraren.ConfiguratorController

internal class ErrorHandlerAction(
    private val owner: ErrorConsumer,
    private val error: Throwable
) : ConfiguratorAction {
    override fun invoke(controller: ConfiguratorController) {
        // parts.toList() copies the list, so the report keeps the parts after they are cleared
        // below.
        owner.presenter.reportPartError(
            controller,
            error,
            owner.request.config.instanceId(),
            owner.parts.toList(),
            owner.request.chooserItem,
            false,
            false,
            false
        )
        owner.parts.clear()
        owner.request.callbacks?.forEach { obj: Runnable -> obj.run() }
    }
}
