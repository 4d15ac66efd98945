/*
 * Forwards each Throwable to logNonFatalError of the runner that owns the delay step.
 */
package app.configuration.loader

import io.reactivex.rxjava3.functions.Consumer

/**
 * Records a failure of the delayed step as a non-fatal error: the product is skipped and the
 * script goes on with the next configuration.
 */
class ErrorPoster(val delay: ScriptDelay) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        delay.owner.logNonFatalError(t)
    }
}
