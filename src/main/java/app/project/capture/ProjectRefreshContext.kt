package app.project.capture

import com.talrerel.osmose.core.model.objects.runtime.Project

/**
 * A project being refreshed by a project controller.
 */
class ProjectRefreshContext(val host: ProjectController, val project: Project)
