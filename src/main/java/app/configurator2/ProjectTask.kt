/*
 * Loads a project from the source's file when called, then removes all of its ids before returning
 * it.
 */
package app.configurator2

import com.talrerel.osmose.core.model.objects.runtime.Project
import java.util.concurrent.Callable

class ProjectTask(val source: FileSaveSingle) : Callable<Project> {
    override fun call(): Project {
        val project: Project = ProjectLoader.loadProject(source.file, null)
        project.removeAllIds()
        return project
    }
}
