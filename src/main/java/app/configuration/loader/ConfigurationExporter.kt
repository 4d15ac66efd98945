/*
 * Writes one CSV row of the themes report for each configuration passed in: the furniture's
 * references and id, the configuration name, and the theme's id, name and photo URL. The report
 * stream is opened through the loader's service with ThemesCsvHeaderWriter. A configuration
 * without furniture writes nothing. apply always answers true, so a filter or map step that uses
 * it never drops an item on its own.
 */
package app.configuration.loader

import app.configurator3.toCsv
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import io.reactivex.rxjava3.functions.Function

class ConfigurationExporter<T : Any, R : Any>(
    val context: ConfigurationsLoader
) : Function<Any, Boolean> {

    /**
     * Always returns true, so a configuration with no furniture or no theme is skipped without
     * failing the stream.
     */
    override fun apply(t: Any): Boolean {
        // apply takes Any, so this cast throws ClassCastException for anything but a
        // Configuration.
        val configuration = t as Configuration
        if (!configuration.hasFurniture()) {
            return true
        }

        val furniture = configuration.furniture()
        val os = context.service.openReportStream(ThemesCsvHeaderWriter)
        // The report stream is opened before this check, so it is opened even when a missing theme
        // ends the call here.
        val theme = configuration.themeInstance().theme() ?: return true

        // Only a photo whose document belongs to a theme supplies the URL; otherwise the column is
        // written empty.
        val url = theme.photo()?.asDocument()?.takeIf {
            it.fileableType() == "theme"
        }?.url()
        // listOfNotNull leaves out a null reference instead of writing an empty column, while a
        // missing theme name or URL becomes an empty string; a null raw reference gives a row of
        // six values.
        val values = listOfNotNull(
            furniture.internalReference(),
            furniture.rawReference(),
            configuration.furniture().id().toString(),
            configuration.name(),
            theme.id().toString(),
            theme.name() ?: "",
            url ?: ""
        )
        if (values.isNotEmpty()) {
            os.append(values.toCsv())
        }
        return true
    }
}
