/*
 * Runs as an RxJava Action: it collects every id from the dao's project cursor, then deletes those
 * projects in one call.
 */
package app.suite.planner.core.datalayer.local

import app.configuration.loading.ProjectData
import io.reactivex.rxjava3.functions.Action

/**
 * Deletes the hidden main projects (the ones the project store lists), so a new project can be
 * created in their place.
 *
 * @property dataLayer is the projects data layer.
 */
class DeleteHiddenProjectAction(private val dataLayer: ProjectData) : Action {

    override fun run() {
        val projectIds = mutableListOf<Long>()
        // use closes the cursor even if reading fails. The ids are read from column 0, and all of
        // them are read before any delete starts.
        dataLayer.dao.listProjects().use { cursor ->
            while (cursor.moveToNext()) {
                projectIds.add(cursor.getLong(0))
            }
        }
        // An empty cursor gives an empty list, which is still passed to deleteProjects.
        dataLayer.deleteProjects(projectIds)
    }
}
