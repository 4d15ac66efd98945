package app.project.capture

import com.talrerel.osmose.core.model.objects.runtime.Project

/**
 * A project being saved by a project controller: the saved values are copied back into [project].
 */
class ProjectSaveContext(val host: ProjectController, val project: Project, val savedProject: Project)
