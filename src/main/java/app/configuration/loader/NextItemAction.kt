/*
 * On completion, has the runner process the target's next configuration.
 */
package app.configuration.loader

import io.reactivex.rxjava3.functions.Action

class NextItemAction(val task: ConfigurationsTask) : Action {
    override fun run() {
        task.owner.processNextConfiguration(task.target)
    }
}
