package app.configuration.loading

import com.talrerel.osmose.core.model.objects.runtime.Project
import io.reactivex.rxjava3.functions.Action

/**
 * Wraps the project update as an Rx Action so it runs inside a single database transaction.
 */
class ProjectCopyRunnable internal constructor(
  private val dataSource: ProjectData,
  private val project: Project
) : Action {
  override fun run() {
    dataSource.manager.storage
        .optionsView()
        .run(
            ProjectCopyAction(dataSource, project)
        )
  }
}
