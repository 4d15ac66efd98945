/*
 * Acts as a Callable that PredefinedProjectDownload runs on the IO scheduler. It resolves the
 * predefined project's file through Model.files() and, when the file is found, stores the project
 * parsed by ProjectLoader on the configuration.
 */
package app.configurator2

import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.PredefinedProject
import java.io.File
import java.util.concurrent.Callable

class ProjectFileLoader(
    val predefinedProject: PredefinedProject,
    val configuration: Configuration
) : Callable<Configuration> {

    @Throws(Exception::class)
    override fun call(): Configuration {
        val project = Model.files().file(
            predefinedProject.projectFile()
        )
        if (project != null) {
            configuration.predefinedProject().loadedProject = ProjectLoader.loadProject(
                File(project),
                configuration
            )
        }
        // The configuration is returned even when no file was found, leaving loadedProject
        // unchanged.
        return configuration
    }
}
