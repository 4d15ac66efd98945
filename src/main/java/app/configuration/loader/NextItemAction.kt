package app.configuration.loader

import app.view.Action

/**
 * Called when the configurations stream completes, to move the runner to its next item.
 */
class NextItemAction(val task: ConfigurationsTask) : Action {
    override fun run() {
        task.owner.toNextItem(task.target)
    }
}
