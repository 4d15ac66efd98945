/*
 * UI contract for projects: show a project, export a file that may be null, or preview a
 * configuration session, with the export and preview each taking an optional, nullable action.
 */
package app.view

import app.configurator.ConfigurationSession
import com.talrerel.osmose.core.model.objects.runtime.Project
import java.io.File

/**
 * @brief UI actions defined for projects.
 */
interface ProjectView {

    fun showProject(project: Project)
    fun exportFile(file: File?, optionnalAction: ActionListener.Action?)
    fun showPreview(session: ConfigurationSession, optionnalAction: ActionListener.Action?)
}
