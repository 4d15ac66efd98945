/*
 * Writes one configuration as JSON attributes and numbers it from a ConfigurationIds counter that
 * is shared with any other writer given the same instance. It writes the id, the date and a nested
 * furniture transformation object. It then adds the furniture and theme ids and the parametric
 * dimensions when these apply, and ends with arrays of accessories and shades, each element
 * written by its own part writer.
 */
package app.export.json.writer

import app.common.json.JsonWriter2
import app.common.function.PairCallback
import app.targets.loader.DateFormats
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.AssemblyTheme
import com.talrerel.osmose.core.model.objects.server.Shade
import com.talrerel.osmose.core.model.objects.server.Theme

/*
    Writes a configuration in json format
 */
class ConfigurationJsonWriter(private val configurationIds: ConfigurationIds) :
    PairCallback<JsonWriter2,Configuration> {
    override fun accept(writer: JsonWriter2, configuration: Configuration) {
        // Post-increment: with next at 0, this configuration gets id 0 and the counter becomes 1.
        // Configurations written through one counter therefore get consecutive ids in write order.
        writer.attributeLong("id", configurationIds.next++)
        val formatDbDate: String =
            DateFormats.formatDbDate(configuration.creationDate)
        writer.attributeString("date", formatDbDate)
        val transformations = configuration.transformations()
        val transformationsJsonWriter =
            TransformationsJsonWriter()
        writer.beginObject("furniture_transformations")
        transformationsJsonWriter.accept(writer, transformations)
        writer.endObject()
        // Without furniture, none of the three id attributes is written. A theme that was never
        // loaded passes null as its id.
        if (configuration.hasFurniture()) {
            writer.attributeLong("furniture_id", configuration.furniture().id())
            val lastLoadedTheme: Theme? = configuration.themeInstance().lastLoadedTheme()
            writer.attributeLong(
                "dressing_theme_id",
                lastLoadedTheme?.id()
            )
            val lastLoadedAssemblyTheme: AssemblyTheme? =
                configuration.assemblyThemeInstance()
                    .lastLoadedTheme()
            writer.attributeLong(
                "assembly_theme_id",
                lastLoadedAssemblyTheme?.id()
            )
        }
        // Parametric fields are written only when the information exists and the configuration is
        // also flagged parametric.
        if (configuration.hasParametricInformation() && configuration.isParametric) {
            val info: ParametricInformation = configuration.parametricInformation()
            writer.attributeString("param_type", info.type.serverValue())
            writer.attributeInt("param_count", info.doorPanelCount)
            writer.attributeInt("param_door_width", info.fixedIndividualDoorWidth)
            writer.attributeFloat("param_depth", info.depth)
            writer.attributeFloat("param_height", info.height)
            writer.attributeFloat("param_width", info.width)
        }
        // Each map value becomes one array element, in the map's iteration order.
        writer.writeArray<Accessory>(
            "accessories",
            configuration.accessories().values,
            AccessoryJsonWriter()
        )
        writer.writeArray<Shade>(
            "shades",
            configuration.shades().values,
            ShadeJsonWriter()
        )
    }
}
