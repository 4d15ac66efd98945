package app.configuration.loader

import io.reactivex.rxjava3.functions.Consumer

/**
 * A project export failure is treated as fatal for the whole script, not per target.
 */
class ProjectExportErrorHandler<T : Throwable>(val task: ProjectExportTask) : Consumer<T> {
    override fun accept(t: T) {
        task.owner.reportFatalScriptError(t)
    }
}
