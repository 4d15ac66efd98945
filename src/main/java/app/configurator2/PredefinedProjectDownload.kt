/*
 * Runs the predefined-project download for one configuration when invoked, returning the
 * Disposable that SubscriptionBag.replaceWith stores. Results and errors reach onSuccess and
 * onError through ConfigurationConsumer and ErrorConsumer.
 */
package app.configurator2

import app.controller2.AppController
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers

class PredefinedProjectDownload(
    val configuration: Configuration,
    val onSuccess: Consumer<Any>,
    val onError: Consumer<in Throwable>,
    subscription: SubscriptionBag
) : () -> Disposable {

    override fun invoke(): Disposable {
        return downloadPredefinedProject(configuration)
            .subscribe(
                ConfigurationConsumer<Configuration>(this),
                ErrorConsumer<Throwable>(this)
            )
    }

    private fun downloadPredefinedProject(
        configuration: Configuration
    ): Single<Configuration> {
        val predefinedProject = configuration.predefinedProject()
        return if (predefinedProject != null) {
            // File loading runs on the IO scheduler, and the consumers are called on the app's
            // main-thread scheduler.
            Single.fromCallable(ProjectFileLoader(predefinedProject, configuration))
                .subscribeOn(Schedulers.io())
                .observeOn(AppController.appImplementation.mainThreadScheduler())
        } else {
            // Without a predefined project the configuration is emitted as it is, so onSuccess
            // still runs.
            Single.just(configuration)
        }
    }
}
