package app.cart.controller

import com.app.osmose.core.logic.managers.requests.ProjectRequest
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Collects recap items for the request, then runs the save action.
 */
class ProjectSaveFlow(
    val viewModel: CartController,
    val items: MutableList<Any?>,
    val project: ProjectRequest
) : () -> Disposable {
    
    
    /**
     * Runs on the subscribing thread; failures go to LoadErrorConsumer.
     */
    override fun invoke(): Disposable = 
        Completable.fromAction(RecapItemsCollector(viewModel, items)).subscribe(
            ProjectSaveAction(this), 
            LoadErrorConsumer(this)
        )
}
