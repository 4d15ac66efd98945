package app.dorraren

import app.dorraren.DorraRen.DorraRenGroup
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.DorraRenItem
import com.talrerel.osmose.core.model.objects.server.Theme

/**
 * Builds list of part chooser item containing themes.
 */
class ThemeChooserBuilder(private val outer: AttributeFactories,
                          private val configurationsIds: List<Any>,
                          private val items: MutableList<DorraRenItem>) : (StorageManager) -> Unit {

    override fun invoke(manager: StorageManager) {
        val configurations: List<Configuration> = manager.projectProvider
            .configurations
            .all()
        val listGroup = outer.groupsById(configurationsIds)
        var currentTheme: Theme? = null
        // A theme is offered only when every configuration shares the first one's theme; an empty
        // list adds nothing.
        if (configurations.isNotEmpty()) {
            for (i in configurations.indices) {
                val configuration: Configuration = configurations[i]
                if (i == 0) {
                    currentTheme = configuration.themeInstance().theme()
                    continue
                }
                if (currentTheme != configuration.themeInstance().theme()) {
                    // configurations without a common theme
                    currentTheme = null
                    break
                }
            }
            if (null == currentTheme) {
                return
            }
            // Themes are always looked up under group id 0.
            val group = listGroup[0L] as DorraRenGroup?
            if (group == null) {
                items.add(DorraRenItem(currentTheme))
            } else {
                items.addAll(outer.chooserItemsOf(group, currentTheme.id()))
            }
        }
    }
}
