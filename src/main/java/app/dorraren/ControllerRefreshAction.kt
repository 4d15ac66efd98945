package app.dorraren

class ControllerRefreshAction(private val coroutine: On3DDisplayedStep2) : Function0<Unit> {

    // region Function0

    override fun invoke() {
        // Refreshes everything on the owner's controller.
        coroutine.controller.refreshConfigPoint(coroutine.controller)
    }

    // endregion
}
