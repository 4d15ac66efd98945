/*
 * When invoked, fills items through RecapItemsCollector, then runs ProjectLoadRunnable on success
 * or LoadErrorConsumer on failure. Without a scheduler, it runs on the caller's thread and returns
 * a Disposable.
 */
package app.cart.controller

import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView
import app.project.capture.ProjectOutputType as ProjectRequest
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.disposables.Disposable

class ProjectSaveFlow(
    val viewModel: RecapController,
    val items: MutableList<ProjectRecapView>,
    val project: ProjectRequest
) : () -> Disposable {
    
    
    override fun invoke(): Disposable = 
        Completable.fromAction(RecapItemsCollector(viewModel, items)).subscribe(
            ProjectLoadRunnable(this), 
            LoadErrorConsumer(this)
        )
}
