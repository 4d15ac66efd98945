/*
 * Rx error consumer that passes each throwable to reportError of the task's owner, keyed by that
 * task's target.
 */
package app.configuration.loader

import io.reactivex.rxjava3.functions.Consumer

/**
 * Routes a failure of the report pipeline to the owning runner as an error for the task's target.
 */
class ScriptErrorHandler<T : Throwable>(val owner: ConfigurationReportTask) : Consumer<T> {
    override fun accept(t: T) {
        owner.owner.reportError(owner.target, t)
    }
}
