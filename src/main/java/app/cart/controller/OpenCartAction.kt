package app.cart.controller

import com.app.osmose.core.logic.analytics.screens.Screen
import app.crash.report.CrashReport.ReportType as ErrorMode
import app.crash.report.CrashReport.ErrorReport
import app.cart.recap.CartHelper as DefaultCartManager
import app.controller2.AppController
import com.app.osmose.core.logic.services.Managers
import com.talrerel.osmose.android.activities.CartActivity
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.functions.Consumer

/**
 * Opens the cart after the project has been added through the cart manager; failures are shown to
 * the user instead.
 */
class OpenCartAction(
    val task: ProjectPreparer
) : Action {
    
    override fun run() {
        (AppController.dataStore as DefaultCartManager).saveItems(
            task.viewModel.executor, Action {
                with(task.viewModel) {
                    onProjectAddedToCart(task.project)
                    // Tracking is optional, so the screen is recorded only when the tracker is
                    // enabled.
                    if (Managers.tracker().isEnabled()) {
                       Managers.tracker().trackScreen(Screen.CART)
                    }
                    val host = activity
                    // Throws if the view model has lost its activity by the time the add
                    // completes.
                    host!!.startActivity(CartActivity.createIntent(activity!!))
                }
            }, Consumer<Throwable> { 
                with(task.viewModel) {
                    activity!!.showError(ErrorReport(ErrorMode.DISPLAYED, it))
                }
            }, 
            task.items, task.project, !task.viewModel.state.project.isSavedForUser
        )
    }
}
