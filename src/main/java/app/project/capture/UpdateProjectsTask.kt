/*
 * Saves configuration changes in the background and merges the result into the live project.
 * Invoking the task wraps ProjectSaveOnSubscribe, given the added, modified and removed
 * configurations and the project copy, in a buffered Flowable. It runs on the IO scheduler and
 * delivers on the app's time source. On completion the callback runs and the projects menu
 * listeners are added; the returned Disposable cancels the work.
 */
package app.project.capture

import app.common.function.Callback
import app.configuration.loading.ProjectData
import app.configuration.loading.ProjectSaveOnSubscribe
import app.controller2.AppController
import app.controller2.AppImplementation
import app.data.cached.DataLayer
import app.data.cached.DataLayerManager
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.Project
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers

class UpdateProjectsTask(
    val projectCopy: Project,
    val added: List<Configuration>,
    val modified: List<Configuration>,
    val removed: Collection<Configuration>,
    val project: Project,
    val onError: Consumer<Throwable>,
    val callback: Callback<Project>,
) : () -> Disposable {
    override fun invoke(): Disposable {
        // Throws if no DataLayer instance exists, or if the PROJECTS layer is not a ProjectData.
        val projectData = DataLayer.instance!!.getDataLayer(DataLayerManager.DataLayerType.PROJECTS) as ProjectData
        return Flowable
            .create<Project>(
                ProjectSaveOnSubscribe(projectData, removed, projectCopy, added, modified),
                BackpressureStrategy.BUFFER,
            )
            .subscribeOn(Schedulers.io())
            .onBackpressureBuffer()
            .observeOn(AppController.appImplementation.timeSource)
            .subscribe(
                // the saved copy is written back into the edited project
                { it.copyIn(project) },
                onError,
            ) {
                // Runs only on completion, so an error goes to onError and skips both the callback
                // and the menu refresh.
                callback.call(project)
                AppController.appImplementation.addListeners(AppImplementation.MenuSection.PROJECTS)
            }
    }
}
