/*
 * A suspend step that fetches the configuration flow and collects it with a CapturedMaskSaver. The
 * saver is given the controller, the app as its report handler, a ScreenshotResetCallback and a
 * MaskSaveErrorHandler. Failures that reach the outer catch, other than cancellation, go to that
 * same handler, so the user sees the mask creation message either way.
 */
package app.dorraren

import app.configurator3.rethrowIfCancelled
import app.controller2.AppImplementation
import app.repository.RepositoryHolder
import kotlinx.coroutines.CoroutineScope

/**
 * Step that collects the fetched configuration and saves it as the mask of the current base
 * capture.
 */
class MaskCollectStep(
    val controller: ConfiguratorController,
    val app: AppImplementation
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val repository = RepositoryHolder.getRepository()
        val flow = repository.fetchConfiguration()
        val errorHandler = MaskSaveErrorHandler(app)

        // The callback resets the screenshot error handler after every emission, whether it
        // succeeded or failed.
        val callback = ScreenshotResetCallback(controller)

        try {
            val collector = CapturedMaskSaver(
                onComplete = callback,
                onError = errorHandler,
                controller = controller,
                app = app,
                reportHandler = app
            )
            // Errors thrown inside the collector are caught there, so this catch sees fetch
            // errors.
            flow.collect(collector)
        } catch (t: Throwable) {
            // Cancellation is rethrown, so cancelling the scope ends the step without showing an
            // error.
            t.rethrowIfCancelled()
            errorHandler.invoke(t)
        }
    }
}
