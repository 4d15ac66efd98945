/*
 * Maps each configuration to a Single. A configuration without a predefined project is emitted at
 * once; otherwise the Single emits what ProjectFileLoader returns for that project, run on the io
 * scheduler.
 */
package app.configuration.loader

import app.configurator2.ProjectFileLoader
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Emits each configuration once its predefined project, when it has one, is read from its file, so
 * the screenshot names can use the project's first configuration.
 */
object LoadedConfigurations : Function<Configuration, SingleSource<Configuration>> {
    override fun apply(configuration: Configuration): SingleSource<Configuration> {
        // Single.just emits straight away on the subscriber's thread, with no file read.
        val predefinedProject = configuration.predefinedProject() ?: return Single.just(configuration)
        // fromCallable defers the read until subscription, and any exception the loader throws
        // becomes the Single's error.
        return Single.fromCallable(ProjectFileLoader(predefinedProject, configuration)).subscribeOn(Schedulers.io())
    }
}
