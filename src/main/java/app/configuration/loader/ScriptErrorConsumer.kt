/*
 * Rx error consumer that passes every Throwable it receives to the loader's service reportError,
 * together with the loader's context.
 */
package app.configuration.loader

import io.reactivex.rxjava3.functions.Consumer

/**
 * Reports a failure of the themes report against the loader's controller, which stops the script.
 */
class ScriptErrorConsumer(val loader: ConfigurationsLoader) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        loader.service.reportError(loader.context, t)
    }
}
