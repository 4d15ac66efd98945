/*
 * Stateless singleton action that adds listeners for the PROJECTS menu section on the app
 * implementation.
 */
package app.project.capture

import app.controller2.AppController
import app.controller2.AppImplementation
import io.reactivex.rxjava3.functions.Action

object ReloadProjectsRunnable : Action {
    override fun run() {
        AppController.appImplementation.addListeners(AppImplementation.MenuSection.PROJECTS)
    }
}
