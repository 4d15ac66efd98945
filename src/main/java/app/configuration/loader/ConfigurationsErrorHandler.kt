/*
 * Passes a ConfigurationsTask stream's error to the runner's reportError, with the task's target.
 */
package app.configuration.loader

import io.reactivex.rxjava3.functions.Consumer

class ConfigurationsErrorHandler<T : Throwable>(val task: ConfigurationsTask) : Consumer<T> {
    override fun accept(t: T) {
        task.owner.reportError(task.target, t)
    }
}
