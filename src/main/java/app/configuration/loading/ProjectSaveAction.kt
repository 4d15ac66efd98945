package app.configuration.loading

import com.talrerel.osmose.core.model.objects.runtime.Project
import io.reactivex.rxjava3.functions.Action

class ProjectSaveAction(
    private val repository: ProjectData,
    private val project: Project
) : Action {

    /**
     * Saves the project inside a transaction as the user's visible project.
     */
    override fun run() {
        repository.manager.storage.optionsView().run {
            repository.saveProject(project, shouldShare = true)
        }
    }
}
