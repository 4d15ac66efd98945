/*
 * Maps each configuration to one CSV row in the report stream opened through the supplier's
 * service, and always answers true. With owner.useThemes the row has seven values, including the
 * theme's id, name and photo URL; otherwise it has three, the furniture id and the configuration
 * reference. The converted configuration id comes last in both.
 */
package app.configuration.loader

import app.configurator3.toCsv
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.configurationconverter.ConfigurationConverter.ConfigurationIdStyle
import io.reactivex.rxjava3.functions.Function

/**
 * Writes the report row of a configuration: its furniture, its theme when the report lists themes,
 * and its configuration id in the batch's id style (classic without a script file).
 */
internal class ConfigurationLoaderMapper(
    val owner: ThemedConfigurationsSupplier,
) : Function<Configuration, Boolean> {
    override fun apply(configuration: Configuration): Boolean {
        // The report file and its header are created with the first row.
        val stream = owner.service.openReportStream(CsvHeaderWriter(this))
        // A null productLoader, batch or style falls back to CLASSIC.
        val style = owner.service.productLoader?.batch?.configurationIdStyle ?: ConfigurationIdStyle.CLASSIC
        val configurationId = configuration.convert.configurationId(style)
        val furniture = configuration.furniture()
        val values = if (owner.useThemes) {
            val theme = configuration.themeInstance().theme()
            // A missing theme, photo or non-theme document leaves its columns empty rather than
            // failing, so every themed row keeps seven values.
            val url = theme?.photo()?.asDocument()?.takeIf { it.fileableType() == "theme" }?.url()
            listOf(
                furniture.internalReference(),
                furniture.rawReference(),
                furniture.name(),
                theme?.id()?.toString() ?: "",
                theme?.name() ?: "",
                url ?: "",
                configurationId,
            )
        } else {
            listOf(furniture.id().toString(), configuration.reference(), configurationId)
        }
        stream.append(values.toCsv())
        return true
    }
}
