/*
 * Rx completion Action that calls finishScript on the parent's service with the parent's context;
 * it keeps no state of its own.
 */
package app.configuration.loader

import io.reactivex.rxjava3.functions.Action

/**
 * Called once every row of the configuration ids report is written: the script ends, which closes
 * the report.
 */
internal class ThemeSuccessConsumer(
    val parent: ThemedConfigurationsSupplier,
) : Action {
    override fun run() {
        with(parent) { service.finishScript(context) }
    }
}
