/*
 * Adds theme items only when every configuration in the project uses the same theme. The first
 * configuration sets the candidate, and any configuration with a different theme clears it: with
 * themes A, A, B nothing is added, while with A, A the shared theme A is used. The section stored
 * under key 0 decides whether one plain item is added or that section's items filtered by the
 * theme id. An empty project adds nothing.
 */
package app.dorraren

import app.dorraren.DorraRen.Section
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.DorraRenItem
import com.talrerel.osmose.core.model.objects.server.Theme

/**
 * Builds list of part chooser item containing themes.
 */
class ThemeChooserBuilder(private val outer: DorraRenPresenter,
                          private val configurationsIds: List<Section>,
                          private val items: MutableList<DorraRenItem>) : (ConfiguratorController) -> Unit {

    override fun invoke(manager: ConfiguratorController) {
        val configurations: List<Configuration> = manager.sceneController
            .currentState.project
            .allConfigurations()
        val listGroup = DorraRenPresenter.mapSectionsByNumber(configurationsIds)
        var currentTheme: Theme? = null
        if (configurations.isNotEmpty()) {
            for (i in configurations.indices) {
                val configuration: Configuration = configurations[i]
                if (i == 0) {
                    currentTheme = configuration.themeInstance().theme()
                    continue
                }
                // Themes are compared with equals, not by identity.
                if (currentTheme != configuration.themeInstance().theme()) {
                    // configurations without a common theme
                    currentTheme = null
                    break
                }
            }
            if (null == currentTheme) {
                return
            }
            val group = listGroup[0L] as Section?
            if (group == null) {
                items.add(DorraRenItem(currentTheme))
            } else {
                items.addAll(DorraRenPresenter.filterItemsForPart(group, currentTheme.id()))
            }
        }
    }
}
