/*
 * Acts as an RxJava error consumer: each received throwable is turned into an error state for the
 * host's activity and shown there.
 */
package app.cart.controller

import app.catalog.actions.toErrorState
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import io.reactivex.rxjava3.functions.Consumer

class ConfigurationErrorHandler<T>(
    configuration: Configuration,
    private val host: CatalogControllerParametric,
    configuration1: Configuration
) : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        host.activity!!.showError(toErrorState(e, host.activity!!))
    }

}
