/*
 * A suspend step that collects the category flow with a PendingStepsCollector bound to the
 * controller, with no completion callback. Errors inside the collector and errors caught around
 * the collection both go to one PendingStepsErrorHandler built on the app.
 */
package app.dorraren

import app.configurator3.rethrowIfCancelled
import app.controller2.AppImplementation
import app.repository.RepositoryHolder
import kotlinx.coroutines.CoroutineScope

/**
 * Step that collects the category flow into the scene's pending steps, reporting failures without
 * showing them to the user.
 */
class PendingStepsCollectStep(
    val controller: ConfiguratorController,
    val app: AppImplementation
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // fetchCategories is called before the try, so only failures raised while collecting reach
        // the catch below; a throw from this call goes to the caller.
        val flow = RepositoryHolder.getRepository().fetchCategories()
        val errorHandler = PendingStepsErrorHandler(app)

        try {
            val collector = PendingStepsCollector(
                onComplete = null,
                onError = errorHandler,
                controller = controller
            )
            flow.collect(collector)
        } catch (t: Throwable) {
            // Cancellation propagates instead of being reported; every other failure while
            // collecting categories goes to the silent handler.
            t.rethrowIfCancelled()
            errorHandler.invoke(t)
        }
    }
}
