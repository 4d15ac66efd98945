/*
 * Builds the recap view list for the projects screen and appends it to the shared items list,
 * which later callbacks read. It gives the project a default name when needed, builds a project
 * from creationInfo, keeps only the configurations flagged true, and turns each one into a recap
 * view. The views are then grouped by project and flattened.
 */
package app.cart.controller

import app.configurator3.getFlavorString as localizedString
import app.cart.email.CartEmailGenerator as DefaultRecapManager
import app.configurator.ConfigurationSession as ProjectState
import app.controller2.AppController
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView
import io.reactivex.rxjava3.functions.Action

class RecapItemsCollector(
    val viewModel: RecapController,
    val items: MutableList<ProjectRecapView>
) : Action {
    
    
    override fun run() {
        fun furnitureOrdersCopies(configurations: Map<Configuration, Boolean>) =
            configurations.filter { it.value }.map { it.key.instanceId() }
        fun recapItems(state: ProjectState, configurationIds: List<Long>): List<ProjectRecapView> {
            val recapManager = AppController.emailGenerator as DefaultRecapManager
            val projectCopy = state.project.copy()
            val recapViews = ArrayList<ProjectRecapView>()
            for (configurationId in configurationIds) {
                // An id that is missing from the copied project is skipped rather than failing.
                val configuration = projectCopy.getConfiguration(configurationId, false) ?: continue
                configuration.id = -1L
                recapViews.add(ProjectRecapView.Companion.classicUsage(configuration, projectCopy))
            }
            return recapManager.groupByProject(recapViews).flatMap { it.items() }
        }
        with(viewModel) {
            // An empty name becomes the localized my_project string; any other name is kept.
            creationInfo.name = if (creationInfo.name.isEmpty()) localizedString(viewModel, R.string.my_project) else creationInfo.name
            
            
            // addAll appends to the list the caller passed in, so items already in it are kept.
            this@RecapItemsCollector.items.addAll(
                recapItems(
                    state.createProjectFrom(creationInfo), 
                    furnitureOrdersCopies(configurations)
                )
            )
        }
    }
}
