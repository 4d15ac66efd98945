/*
 * Runs ScriptLoadStarter once the timer fires; completion is ignored, and an error from the timer
 * or the load step goes to ErrorPoster.
 */
package app.configuration.loader

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * Runs the script loading step after a 50 ms delay.
 */
class ScriptDelay(val owner: ScriptRunner) : () -> Disposable {
    override operator fun invoke(): Disposable {
        return Completable
                .timer(50, TimeUnit.MILLISECONDS)
                .andThen(Completable.fromAction(ScriptLoadStarter(this)))
                .subscribe({ }, ErrorPoster(this))

    }
}
