package app.configuration.loading.unloading

import app.common.function.Action

class ReloadRunnable(private val task: ModelLoadTask) : Action {
    override fun call() {
        // Closes the loading dialog of the load.
        task.controller.dialogManager.closeLoadingDialogs()
    }
}
