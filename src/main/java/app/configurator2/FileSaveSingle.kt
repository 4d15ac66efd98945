/*
 * Each invoke starts a new Single that runs a ProjectTask built from this object on the IO
 * scheduler. The resulting Project or error is delivered on the app's timeSource scheduler, with
 * errors passed through ProjectLoader.ErrorHandler around onError. The returned Disposable cancels
 * that run.
 */
package app.configurator2

import app.controller2.AppController
import com.talrerel.osmose.core.model.objects.runtime.Project
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File

class FileSaveSingle(
    val file: File,
    private val onSuccess: Consumer<in Project>,
    private val onError: Consumer<in Throwable>
) : () -> Disposable {
    override fun invoke(): Disposable {
        return Single.fromCallable(ProjectTask(this))
            .subscribeOn(Schedulers.io())
            .observeOn(AppController.appImplementation.timeSource)
            .subscribe(
                onSuccess,
                ProjectLoader.ErrorHandler(onError)
            )
    }
}
