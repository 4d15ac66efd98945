/*
 * Calls finishScript with the loader's context when the stream it is attached to completes.
 */
package app.configuration.loader

import io.reactivex.rxjava3.functions.Action

/**
 * Called once every configuration of the themes report is written: the script ends, which closes
 * the report.
 */
class ConfigurationSuccessConsumer(val loader: ConfigurationsLoader) : Action {
    override fun run() {
        loader.service.finishScript(loader.context)
    }
}
