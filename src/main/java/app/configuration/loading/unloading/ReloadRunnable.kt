package app.configuration.loading.unloading

import app.common.function.Action

class ReloadRunnable(private val task: ConfiguratorModel.ReloadTask) : Action {
    override fun call() {
        // Closes the loading dialogs with the flag set to true.
        task.controller.ready.closeLoadingDialogs(true)
    }
}
