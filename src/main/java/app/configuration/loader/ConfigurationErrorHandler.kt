/*
 * Passes each Throwable from the themed loading chain to the parent's service.reportError,
 * together with the parent's context.
 */
package app.configuration.loader

import io.reactivex.rxjava3.functions.Consumer

internal class ConfigurationErrorHandler(
    val parent: ThemedConfigurationsSupplier,
) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        with(parent) { service.reportError(context, throwable) }
    }
}
