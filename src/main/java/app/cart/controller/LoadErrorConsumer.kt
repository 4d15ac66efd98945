package app.cart.controller

import com.app.osmose.core.logic.errors.report.ErrorMode
import app.crash.report.ErrorReport
import io.reactivex.rxjava3.functions.Consumer

class LoadErrorConsumer(
    val owner: ProjectSaveFlow
) : Consumer<Throwable> {
    
    
    /**
     * Shows a recap collection failure on the view model's activity.
     */
    override fun accept(it: Throwable) {
        owner.viewModel.activity!!.showError(ErrorReport(ErrorMode.DISPLAYED, it))
    }
}
