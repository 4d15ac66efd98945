/*
 * Adds the projects menu listeners first, then hands the task's project to its callback; a null
 * callback is skipped.
 */
package app.project.capture

import app.controller2.AppController
import app.controller2.AppImplementation
import io.reactivex.rxjava3.functions.Action

class ReloadProjectsThenCallback(val owner: CreateProjectTask) : Action {
    override fun run() {
        AppController.appImplementation.addListeners(AppImplementation.MenuSection.PROJECTS)
        // only call callback if set
        owner.callback?.call(owner.project)
    }
}
