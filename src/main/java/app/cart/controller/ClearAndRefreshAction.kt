/*
 * Once a project save completes, clears the outer controller's pending saveDisposable and asks its
 * activity to refresh the PROJECTS section.
 */
package app.cart.controller

import app.controller2.AppImplementation.MenuSection as Refreshable
import io.reactivex.rxjava3.functions.Action

class ClearAndRefreshAction(
    val owner: SaveProjectTask
) : Action {
    
    
    override fun run() {
        with(owner.parent.outer) {
            saveDisposable = null
            activity!!.refresh(Refreshable.PROJECTS)
        }
    }
}
