package app.dorraren

class ControllerRefreshAction(private val coroutine: CapturedLinesCoroutine) : Function0<Unit> {

    // region Function0

    override fun invoke() {
        // Refreshes everything on the owner's controller.
        coroutine.owner.controller.refreshAll()
    }

    // endregion
}
