/*
 * Passes a failure of the report pipeline, together with the loader's controller, to the runner's
 * reportError.
 */
package app.configuration.loader

import io.reactivex.rxjava3.functions.Consumer

/**
 * Reports a failure of the configurations report against the loader's controller, which stops
 * the script.
 */
class ConfigurationReportErrorHandler(val loader: ConfigurationLoader) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        loader.owner.reportError(loader.target, t)
    }
}
