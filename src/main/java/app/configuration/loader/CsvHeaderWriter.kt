/*
 * Writes the header row of a CSV export to the given stream. The owner's useThemes flag picks the
 * columns: seven theme columns when themes are used, three id columns otherwise.
 */
package app.configuration.loader

import app.configurator3.toCsv
import com.talrerel.osmose.core.model.application.FileStream

internal class CsvHeaderWriter(
    val writer: ConfigurationLoaderMapper,
) : (FileStream) -> Unit {
    override fun invoke(stream: FileStream) {
        if (writer.owner.useThemes) {
            // toCsv turns each list into one CSV line before it is appended.
            stream.append(
                listOf(
                    "Inspi reference",
                    "Client reference",
                    "Product name",
                    "Theme id",
                    "Theme name",
                    "Theme photo",
                    "Configuration ID",
                ).toCsv(),
            )
        } else {
            stream.append(
                listOf(
                    "furniture_id",
                    "configuration_reference",
                    "configuration_id",
                ).toCsv(),
            )
        }
    }
}
