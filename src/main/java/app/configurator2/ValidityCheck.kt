/*
 * Checks every configuration of a session's project off the main thread, then persists the session
 * on the main scheduler. ModelStateMapper rates each configuration, ValidationMerger merges the
 * ratings and StateToValidity turns the result into the session or an error. Errors go to onError,
 * and doneCallback runs on either outcome.
 */
package app.configurator2

import app.common.function.Action
import app.configurator.ConfigurationSession
import app.configurator2.ConfiguratorLoader.ModelValidationResult
import app.controller2.AppController
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers

class ValidityCheck(
    val state: ConfigurationSession,
    val doneCallback: Action?,
    val onError: Consumer<Throwable>
) : () -> Disposable {
    override fun invoke(): Disposable {
        // An empty project counts as VALID, and defaultIfEmpty covers an empty stream, since
        // reduce alone would emit nothing.
        return (
            if (state.project.allConfigurations().isEmpty()) Observable.just(ModelValidationResult.VALID)
            else Observable.fromIterable(state.project.allConfigurations()).map(ModelStateMapper())
                .reduce(ValidationMerger).defaultIfEmpty(ModelValidationResult.VALID).toObservable()
            )
            .flatMap(StateToValidity(this)).subscribeOn(Schedulers.computation())
            .observeOn(AppController.appImplementation().mainThreadScheduler())
            .doOnTerminate(CallbackRunner(this)).subscribe(StateConsumer(this), onError)
    }
}
