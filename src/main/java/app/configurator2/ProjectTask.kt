package app.configurator2

import com.talrerel.osmose.core.model.objects.runtime.Project
import java.util.concurrent.Callable

class ProjectTask(val source: ProjectSupplier) : Callable<Project> {
    override fun call(): Project {
        // ScreenshotNamer is passed as the loader argument, and source is not used here.
        val project: Project = ProjectLoader.loadProject(ScreenshotNamer, null)
        // Ids are stripped after loading, so the returned project does not carry the stored record
        // ids.
        project.removeAllIds()
        return project
    }
}
