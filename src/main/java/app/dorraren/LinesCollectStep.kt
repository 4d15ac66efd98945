/*
 * A suspend step that fetches the price list flow from the repository and collects it with a
 * CapturedLinesSaver. The saver refreshes the controller through a ControllerRefreshAction and
 * sends its errors to the same MaskCreationErrorHandler that the outer catch uses. The saver, the
 * refresh action and the handler are each given this step rather than the controller.
 */
package app.dorraren

import app.configurator3.rethrowIfCancelled
import app.controller2.AppImplementation
import app.repository.RepositoryHolder
import kotlinx.coroutines.CoroutineScope

/**
 * Step that collects the price list flow; any failure, from the fetch or the collector, ends in
 * the mask creation error handler.
 */
class LinesCollectStep(
    val controller: ConfiguratorController,
    val app: AppImplementation
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val repository = RepositoryHolder.getRepository()
        val flow = repository.fetchPriceList()
        val errorHandler = MaskCreationErrorHandler(this)

        try {
            val collector = CapturedLinesSaver(
                ControllerRefreshAction(this),
                errorHandler,
                this
            )
            flow.collect(collector)
        } catch (t: Throwable) {
            // Cancellation is rethrown before the handler runs, so cancelling the scope is never
            // reported as a price list failure.
            t.rethrowIfCancelled()
            errorHandler.invoke(t)
        }
    }
}
