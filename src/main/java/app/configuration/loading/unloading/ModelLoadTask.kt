/*
 * Wraps the model-data step of a project load as a call that can be started later and cancelled.
 */
package app.configuration.loading.unloading

import app.configurator.ConfigurationSession
import app.dorraren.ConfiguratorController
import io.reactivex.rxjava3.disposables.Disposable

/**
 * The model-data step of a project load: prepares and downloads the 3D data of the pending
 * session ([DownloadModelAction]); the returned [Disposable] cancels it.
 */
class ModelLoadTask(
    val owner: ConfiguratorModel,
    val project: ConfigurationSession,
    val controller: ConfiguratorController
) : () -> Disposable {
    /**
     * Each call builds a fresh action from this task, so every invoke starts its own download with
     * its own Disposable.
     */
    override fun invoke(): Disposable = DownloadModelAction(this, controller).invoke()
}
