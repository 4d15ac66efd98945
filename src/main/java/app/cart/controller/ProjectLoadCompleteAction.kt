/*
 * Reaches the activity through the loader's controller; MenuSection is imported as Refreshable,
 * and only its PROJECTS section is refreshed.
 */
package app.cart.controller

import app.controller2.AppImplementation.MenuSection as Refreshable
import io.reactivex.rxjava3.functions.Action

/**
 * Completion of the removal: asks the activity to refresh its projects.
 */
internal class ProjectLoadCompleteAction(private val owner: ProjectLoader) : Action {
    override fun run() {
        owner.controller.activity!!.refresh(Refreshable.PROJECTS)
    }
}
