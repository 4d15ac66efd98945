/*
 * A suspending step that collects the repository's user-capture flow. For each capture it asks the
 * project actions to build a project from the configurator's current state, and the callback loads
 * that project through the controller. The first failure ends the collection.
 */
package app.dorraren

import app.common.function.Callback
import app.configurator3.rethrowIfCancelled
import app.controller2.AppController
import app.controller2.AppImplementation
import app.repository.RepositoryHolder
import kotlinx.coroutines.CoroutineScope

/**
 * Step that collects the user captures made in the editor: each one becomes the environment of a
 * new project made from the current one (the project actions' applyUserCapture), which is then
 * opened. Failures are reported silently.
 */
class UserCapturesCollectStep(
    val controller: ConfiguratorController,
    val app: AppImplementation
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val flow = RepositoryHolder.getRepository().fetchUserCaptures()
        val errorHandler = ErrorHandler(this)

        try {
            // currentState is read again for each capture, at the moment that capture arrives.
            flow.collect { userCapture ->
                AppController.projectActions.applyUserCapture(
                    controller.currentState(),
                    userCapture,
                    Callback { project -> controller.loadProject(project) }
                )
            }
        } catch (t: Throwable) {
            // Cancellation is rethrown before the handler runs, like the other steps do.
            t.rethrowIfCancelled()
            // Any failure other than cancellation ends the step here and is not rethrown to the
            // caller.
            errorHandler.invoke(t)
        }
    }
}
