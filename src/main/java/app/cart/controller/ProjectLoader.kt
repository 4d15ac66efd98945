/*
 * Loads one project by id from the PROJECTS data layer and delivers the results on the Android
 * main thread. ProjectLoadConsumer, ProjectLoadErrorConsumer and ProjectLoadCompleteAction each
 * receive this loader. The returned Disposable lets the caller cancel loading.
 */
package app.cart.controller

import com.google.common.collect.Lists
import app.data.cached.DataLayer
import app.data.cached.DataLayerManager
import app.configuration.loading.ProjectData
import com.talrerel.osmose.core.model.objects.runtime.Project
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable

class ProjectLoader(
    val project: Project,
    val controller: ProjectController
) : () -> Disposable {

    override fun invoke(): Disposable =
        DataLayer.instance!!.getDataLayer(
            DataLayerManager.DataLayerType.PROJECTS
        ).let {
            // The cast throws ClassCastException if the PROJECTS layer is not a ProjectData.
            it as ProjectData
        }.loadProjects(
            Lists.newArrayList(project.id())
        ).observeOn(
            AndroidSchedulers.mainThread()
        ).subscribe(
            ProjectLoadConsumer(this),
            ProjectLoadErrorConsumer(this),
            ProjectLoadCompleteAction(this)
        )
}
