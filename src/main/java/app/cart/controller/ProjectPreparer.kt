/*
 * When invoked, collects recap items into items with RecapItemsCollector, then runs OpenCartAction
 * or ProjectErrorConsumer. No scheduler is set, so the work runs on the invoking thread, and the
 * returned Disposable can cancel it.
 */
package app.cart.controller

import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView
import com.talrerel.osmose.core.model.objects.runtime.Project
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.disposables.Disposable

class ProjectPreparer(
    val viewModel: RecapController,
    val items: MutableList<ProjectRecapView>,
    val project: Project
) : () -> Disposable {
    
   
    override fun invoke(): Disposable = 
        Completable.fromAction(RecapItemsCollector(viewModel, items)).subscribe(
            OpenCartAction(this), 
            ProjectErrorConsumer(this)
        )
}
