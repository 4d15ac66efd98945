/*
 * Streams project updates from the PROJECTS data layer and handles them on the main thread. The
 * source runs on the computation scheduler, and the BUFFER strategy keeps every emission. Ticks go
 * to TickConsumer, errors to ErrorConsumer, and completion to RefreshProjectsAction.
 */
package app.cart.controller

import app.data.cached.DataLayer
import app.data.cached.DataLayerManager
import app.configuration.loading.ProjectData
import app.configuration.loading.ItemListSubscription as ProjectsSource
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

class ProjectsLoader(
    val section: ProjectsSection
) : () -> Disposable {
    
    
    override fun invoke(): Disposable = 
        Flowable.create(
            ProjectsSource<Long>(DataLayer.instance!!.get(DataLayerManager.DataLayerType.PROJECTS) as ProjectData, true),
            BackpressureStrategy.BUFFER
        ).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(
            TickConsumer(this), 
            ErrorConsumer(this), 
            RefreshProjectsAction(this)
        )
}
