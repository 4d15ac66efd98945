/*
 * Refreshes the step controller's config point, passing that same controller as the argument.
 */
package app.dorraren

class ControllerRefreshAction(private val coroutine: LinesCollectStep) : Function0<Unit> {

    // region Function0

    override fun invoke() {
        coroutine.controller.refreshConfigPoint(coroutine.controller)
    }

    // endregion
}
