/*
 * Serializes a project to JSON, saves it under the downloads directory, then ends the script. The
 * output holds a version number of 1 and a project object with id, formatted last-update date,
 * name when it is not empty, a configurations array and an environment object. The configuration
 * and environment writers get the same ConfigurationIds instance. The ids are removed from the
 * working project before any field is written.
 */
package app.configuration.loader

import app.configurator3.sanitizeFileName
import app.controller2.AppController
import app.common.json.JsonWriter2
import app.export.json.writer.ConfigurationIds
import app.export.json.writer.ConfigurationJsonWriter
import app.export.json.writer.EnvironmentJsonWriter
import app.targets.loader.DateFormats
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.ExternalDirectoryType
import com.talrerel.osmose.core.model.objects.runtime.Project
import io.reactivex.rxjava3.functions.Consumer

class ProjectExporter<T : Project?>(val task: ProjectExportTask) : Consumer<T> {
    override fun accept(t: T) {
        val defaultName = "project"
        val project = t!!.copy()
        project.removeAllIds()
        val writer = JsonWriter2.create()
        val configurationIds = ConfigurationIds()
        writer.attributeInt("project_export_version", 1)
        writer.beginObject("project")
        writer.attributeLong("id", project.id())
        val lastUpdate = project.getLastUpdateDate()
        writer.attributeString("date", DateFormats.formatDbDate(lastUpdate))
        if (project.name().isNotEmpty()) {
            writer.attributeString("name", project.name())
        }
        writer.writeArray("configurations", project.configurations.values, ConfigurationJsonWriter(configurationIds))
        writer.writeObject("environment", project.environment(), EnvironmentJsonWriter(configurationIds))
        writer.endObject()

        val json = writer.build()
        // The file name comes from the original project's name rather than the working one's; an
        // empty name gives project.proj.
        val file = Model.files().externalFileFor(ExternalDirectoryType.DOWNLOADS, (if (t.name().isNotEmpty()) sanitizeFileName(t.name()) else defaultName) + ".proj")
        Model.files().writeStringToFile(file, json)
        AppController.NULL_INSTANCE.appImplementation.setProperty("Project saved !", true)
        // finishScript is reached only after the file write has returned.
        task.owner.finishScript(task.target)
    }
}
