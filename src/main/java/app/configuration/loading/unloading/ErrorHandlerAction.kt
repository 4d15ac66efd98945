package app.configuration.loading.unloading

import app.dorraren.ConfiguratorController

internal class ErrorHandlerAction(
    private val owner: ErrorConsumer,
    private val error: Throwable
) : ConfiguratorAction {
    override fun invoke(controller: ConfiguratorController) {
        // All collected ids are reported as one part error, then cleared so they are not reported
        // twice.
        owner.presenter.reportPartError(
            controller,
            error,
            owner.request.host.instanceId(),
            owner.ids.toList(),
            owner.request.request,
            false,
            false,
            false
        )
        owner.ids.clear()
        // The error callbacks run after the ids are cleared; a null callback list is skipped.
        owner.request.errorCallbacks?.forEach { obj: Runnable -> obj.run() }
    }
}
