/*
 * On completion of the projects stream, refreshes the PROJECTS section of the section's outer
 * activity.
 */
package app.cart.controller

import app.controller2.AppImplementation.MenuSection as Refreshable
import io.reactivex.rxjava3.functions.Action

class RefreshProjectsAction(
    val source: ProjectsLoader
) : Action {
    
    override fun run() {
        source.section.outer.activity!!.refresh(Refreshable.PROJECTS)
    }
}
