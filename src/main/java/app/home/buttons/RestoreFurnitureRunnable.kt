/*
 * Rx action that re-runs FurnitureDisplayAction, showing the current furniture or deselecting the
 * point.
 */
package app.home.buttons

import io.reactivex.rxjava3.functions.Action

class RestoreFurnitureRunnable(
    private val owner: PhotoPointHolder
) : Action {
    override fun run() {
        with(owner.fragment) {
            withView(FurnitureDisplayAction(this))
        }
    }
}
