package app.cart.controller

import io.reactivex.rxjava3.functions.Action

/**
 * Clears the list once the observed work completes.
 */
internal class NavigationRunnable(private val owner: ClearListTask) : Action {
    override fun run() {
        owner.parent.controller.clearList()
    }
}
