/*
 * Completion action that reaches the controller through the task's parent and calls its clearList.
 */
package app.cart.controller

import io.reactivex.rxjava3.functions.Action

/**
 * Clears the list once the observed work completes.
 */
internal class ClearListAction(private val owner: ClearListTask) : Action {
    override fun run() {
        owner.parent.controller.clearList()
    }
}
