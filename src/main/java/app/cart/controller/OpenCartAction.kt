/*
 * Runs after the recap items are collected: the cart manager saves them on the view model's
 * executor, and then the cart screen opens or an error is shown.
 */
package app.cart.controller

import app.analytics.AnalyticsTracker
import app.analytics.AnalyticsTracker.Screen
import app.crash.report.CrashReport.ReportType as ErrorMode
import app.crash.report.CrashReport.ErrorReport
import app.cart.recap.CartHelper as DefaultCartManager
import app.controller2.AppController
import com.talrerel.osmose.android.activities.CartActivity
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.functions.Consumer

class OpenCartAction(
    val task: ProjectPreparer
) : Action {
    
    override fun run() {
        (AppController.cart as DefaultCartManager).saveItems(
            task.viewModel.executor, Action {
                with(task.viewModel) {
                    // The project is saved and the screen reported before CartActivity starts, so
                    // both happen ahead of the cart screen.
                    saveProject(task.project)
                    // The tracker records the screen only while tracking is enabled.
                    AnalyticsTracker.reportEvent(Screen.CART)
                    val host = activity
                    host!!.startActivity(CartActivity.createIntent(activity!!))
                }
            }, Consumer<Throwable> { 
                with(task.viewModel) {
                    // A failed cart save appears to the user as a DISPLAYED error report.
                    activity!!.showError(ErrorReport(ErrorMode.DISPLAYED, it))
                }
            }, 
            task.items, task.project, !task.viewModel.state.project.isSavedForUser
        )
    }
}
