package app.configuration.loader

import io.reactivex.rxjava3.functions.Consumer

/**
 * A project export failure is fatal: it ends the whole script and shows the error.
 */
class ProjectExportErrorHandler<T : Throwable>(val task: ProjectExportTask) : Consumer<T> {
    override fun accept(t: T) {
        task.owner.reportError(task.target, t)
    }
}
