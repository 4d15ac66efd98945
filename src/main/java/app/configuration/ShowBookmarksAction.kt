/*
 * Shows the bookmarks tab in every view only when the current project has a basic configuration
 * whose furniture id is in furnitureIds.
 */
package app.configuration

import app.configurator3.setToolboxTabs
import app.dorraren.ConfiguratorController

class ShowBookmarksAction(
    private val furnitureIds: List<Long>
) : (ConfiguratorController) -> Unit {

    override fun invoke(model: ConfiguratorController) {
        val hasBookmarks = model.sceneController.currentState.project.basicConfigurations()
            .any { furnitureIds.contains(it.furniture().id()) }
        // With no match the views are left untouched; an empty furnitureIds never matches.
        if (hasBookmarks) {
            model.viewHolder.views.forEach { view ->
                view.setToolboxTabs(setOf(ConfigPointView.ToolboxTab.BOOKMARKS))
            }
        }
    }
}
