/*
 * RxJava Action that either opens a session or loads a project into the owner held by the shared
 * state. When a session is present, it only opens the configurator, and only if that session is
 * neither the scene controller's current nor its pending state. Without a session, it looks the
 * project up by id, falls back to the first stored project, and hands any result to the owner's
 * loadProject. If neither lookup yields a project, nothing happens.
 */
package app.dorraren

import app.configuration.loading.ProjectData
import app.data.cached.DataLayerManager
import com.talrerel.osmose.core.model.objects.runtime.Project
import io.reactivex.rxjava3.functions.Action

class ProjectLoadAction(val state: ProjectLoadState) : Action {
    override fun run() {
        if (state.session != null) {
            // A session that is already current or pending is skipped, so the configurator is not
            // opened again for it.
            if (state.session != state.owner.sceneController.currentState && state.session != state.owner.sceneController.pending) {
                state.owner.openConfigurator(state.session)
            }
        } else {
            var project: Project? = null
            if (state.projectId != null) {
                val projectData: ProjectData = DataLayerManager
                    .instance!!.getDataLayer(
                        DataLayerManager.DataLayerType.PROJECTS
                    ) as ProjectData
                project = projectData.loadProject(state.projectId.toLong())
            }
            // Without a project found by id, fall back to the first stored project
            if (project == null) {
                val projectData: ProjectData = DataLayerManager
                    .instance!!.getDataLayer(
                        DataLayerManager.DataLayerType.PROJECTS
                    ) as ProjectData

                // Only the first cursor row is read, and the use block closes the cursor even if
                // reading throws.
                projectData.dao.searchProjects(false, true, null, null)
                    .use { cursor ->
                        if (cursor.moveToNext()) {
                            project = (DataLayerManager
                                .instance!!.getDataLayer(
                                    DataLayerManager.DataLayerType.PROJECTS
                                ) as ProjectData).projectFromCursor(cursor, true)
                            if (project != null) {
                                projectData.fillProject(mutableListOf(project))
                            }
                        }
                    }
            }
            if (project != null) {
                state.owner.loadProject(project)
            }
        }
    }
}
