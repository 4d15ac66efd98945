/*
 * Writes the environment type as its database value, followed by whatever that type needs. NONE
 * adds nothing, ROOM_3D adds a nested "room" object, and SERVER_CAPTURE adds a capture id. Any
 * other type throws IllegalArgumentException after the type attribute has already been written.
 */
package app.export.json.writer

import app.common.function.PairCallback
import app.common.json.JsonWriter2
import com.talrerel.osmose.core.model.enums.project.EnvironmentType
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.environments.EnvironmentManager
import com.talrerel.osmose.core.model.objects.server.CategoryChild

/*
    Writes an environment in json format
*/
class EnvironmentJsonWriter(private val configurationIds: ConfigurationIds) :
    PairCallback<JsonWriter2,EnvironmentManager> {
    override fun accept(writer: JsonWriter2, environmentManager: EnvironmentManager) {
        writer.attributeString("environment_type", environmentManager.type().dbValue())
        when (environmentManager.type()) {
            EnvironmentType.NONE -> {}
            EnvironmentType.ROOM_3D -> {
                val configuration: Configuration =
                    environmentManager.room().configuration()
                // The room configuration shares this writer's counter, so its id continues the
                // same sequence as other configurations written with that counter.
                val jsonWriter =
                    ConfigurationJsonWriter(
                        configurationIds
                    )
                writer.beginObject("room")
                jsonWriter.accept(writer, configuration)
                writer.endObject()
            }
            EnvironmentType.SERVER_CAPTURE -> {
                // If there is no capture, the !! throws NullPointerException.
                val capture: CategoryChild =
                    environmentManager.serverCaptures().capture()!!
                writer.attributeLong("server_capture", capture.id())
            }
            else -> throw IllegalArgumentException(
                "Unsupported environment type : ${environmentManager.type()}"
            )
        }
    }
}
