/*
 * Forwards each Throwable unchanged to the runner's logNonFatalError and keeps no state of its
 * own.
 */
package app.configuration.loader

import io.reactivex.rxjava3.functions.Consumer

/**
 * Error callback of a configuration load started by the runner: the failure is recorded as a
 * non-fatal error, which skips the product and moves on to the next configuration.
 */
class ConfigurationLoadedCallback(val owner: ScriptRunner) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        owner.logNonFatalError(t)
    }
}
