/*
 * Has the task's owner refresh its state for the task's controller.
 */
package app.configuration.loading.unloading

import app.common.function.Action

class ModelFinishCallback(private val task: ModelLoadTask) : Action {
    override fun call() {
        task.owner.refreshState(task.controller)
    }
}
