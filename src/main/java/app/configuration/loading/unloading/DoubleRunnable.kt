/*
 * Runs the first chained callback, then the second, in that order.
 */
package app.configuration.loading.unloading

import app.common.function.Action

class DoubleRunnable(private val callbacks: ConfiguratorModel.ChainedCallbacks) : Action {
    override fun call() {
        callbacks.first()
        callbacks.second()
    }
}
