/*
 * Error consumer of a CategorySubscription: the error is reported silently first, then the grid's
 * loading view runs its pending delayed work, and then showLoadError runs.
 */
package app.catalog.child.mappers

import app.crash.report.CrashReport
import io.reactivex.rxjava3.functions.Consumer

/**
 * Reports a failed category load of [owner]'s grid: the loading view is released and the grid's
 * load error is shown.
 */
class CategoryErrorLogger(val owner: CategorySubscription) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        CrashReport.silent(error).report.report()
        owner.gridFragment.loadingView.runPendingDelayed()
        owner.owner.showLoadError()
    }
}
