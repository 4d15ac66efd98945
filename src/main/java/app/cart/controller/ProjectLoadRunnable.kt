/*
 * Rx action that shows the recap summary for the cart items and project with two callbacks: one
 * discards the creation photo, the other saves a finished project for each project group of the
 * items.
 */
package app.cart.controller

import app.cart.email.CartEmailGenerator
import app.controller2.AppController
import app.controller2.AppImplementation
import app.data.cached.DataLayerManager
import app.documents.files.DocumentFiles
import app.configuration.loading.ProjectData
import io.reactivex.rxjava3.functions.Action

internal class ProjectLoadRunnable(private val owner: ProjectSaveFlow) : Action {
    override fun run() {
        owner.viewModel.recapScreen.showRecapSummary(owner.items, owner.project, {
            val viewModel = owner.viewModel
            // Clearing the reference after deletion keeps the view model from pointing at a
            // removed file.
            if (viewModel.creationInfo.photo != null) {
                DocumentFiles.deleteFile(viewModel.creationInfo.photo!!)
                viewModel.creationInfo.photo = null
            }
        }) {
            val viewModel = owner.viewModel
            val addToProject = owner.project.addToProjects
            val cartGroups = (AppController.emailGenerator as CartEmailGenerator).groupByProject(
                owner.items
            )
            for (cartGroup in cartGroups) {
                // Backup is asked for only when addToProjects is true and the current project is
                // not yet saved for the user.
                val backupProject = addToProject && !viewModel.state!!.project.isSavedForUser
                val cartProject = cartGroup.project()
                val projectData = DataLayerManager.instance!!
                    .getDataLayer(DataLayerManager.DataLayerType.PROJECTS) as ProjectData
                val finishedProject = projectData.finishProject(cartProject, viewModel.state!!.project, backupProject)
                // The menu filter switches only while the view model is ready, but the save runs
                // either way.
                if (viewModel.ready) {
                    viewModel.activity!!.setFilters(AppImplementation.MenuSection.PROJECTS)
                }
                viewModel.saveProject(finishedProject)
            }
        }
    }
}
