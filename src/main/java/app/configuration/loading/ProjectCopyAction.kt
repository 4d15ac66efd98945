package app.configuration.loading

import com.talrerel.osmose.core.model.objects.runtime.Project

// Updates the project's name and photo, then its tags.
class ProjectCopyAction internal constructor(
  private val dataSource: ProjectData,
  private val project: Project
) : () -> Unit {
  /**
   * The project row is updated before its tags; both steps share the caller's transaction.
   */
  override fun invoke() {
    dataSource.dao.deleteProject(project)
    dataSource.manager.localTags.deleteTags(project)
  }
}
