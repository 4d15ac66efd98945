/*
 * Loads a newly created project into the owner's controller, but only while that controller is
 * active; otherwise nothing happens.
 */
package app.project.capture

import app.common.function.Callback
import com.talrerel.osmose.core.model.objects.runtime.Project

class ProjectCreatedConsumer(val owner: ProjectController) : Callback<Project> {
    override fun call(createdProject: Project) {
        val controller = owner.controller
        if (controller.active) {
            controller.loadProject(createdProject)
        }
    }
}
