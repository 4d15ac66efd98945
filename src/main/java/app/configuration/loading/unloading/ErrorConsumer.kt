/*
 * Turns a loading error into an ErrorHandlerAction queued on the model, passing itself so the
 * handler can reach the request and the parts.
 */
package app.configuration.loading.unloading

import app.project.edit.PartAddingData
import com.talrerel.osmose.core.model.objects.server.BasePart
import io.reactivex.rxjava3.functions.Consumer

class ErrorConsumer(
    val presenter: ConfiguratorModel,
    val request: PartAddingData,
    val parts: MutableSet<BasePart<*>>
) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        presenter.enqueueOperation(
            ErrorHandlerAction(
                this,
                throwable
            )
        )
    }
}
