/*
 * Passes the first listProjects row's id to repository.deleteProjects.
 */
package app.configuration.loading

import io.reactivex.rxjava3.functions.Action

class LoadLastIdTask(private val repository: ProjectData) : Action {
    override fun run() {
        val projectIds = ArrayList<Long>()
        repository.dao.listProjects().use {
            // Only the first row is read; an empty cursor or null id gives an empty list.
            if (it.moveToNext()) {
                val localId = it.getLongObject(0)
                if (localId != null) {
                    projectIds.add(localId)
                }
            }
        }
        repository.deleteProjects(projectIds)
    }
}
